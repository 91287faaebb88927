/*
 * Gathers integer view identifiers under one class: every field is a public static final int whose
 * initializer reads the R.id member with the identical name, so ViewIds.x and R.id.x hold the same
 * value. No initializer reads another field of this class, and the class declares no methods, so
 * declaration order has no effect on any value and nothing has to be called first. Callers use
 * these names wherever an id int is expected. Adding an entry means declaring a field whose
 * right-hand side names an existing R.id member; a name that R.id lacks stops compilation.
 */
package app.main;

/**
 * Declared final, so it cannot be extended; it holds only static fields. Whether a field here is a
 * compile-time constant depends on the R.id member it copies. If that member is a constant
 * variable, so is this field: callers inline its value, and it can serve as a switch case label or
 * an annotation value. If not, the value is assigned when ViewIds is first initialized, and code
 * needing case labels must compare with if-else instead. An int field can never be null, and
 * nothing here keeps the values distinct from one another.
 */
public final class ViewIds {

    /**
     * Upper-case names such as this one are ordinary int fields like the rest. Java names are
     * case-sensitive, so SHOW_ALL here and show_always further down read different R.id members
     * and are unrelated entries.
     */
    public static final int NO_DEBUG = R.id.NO_DEBUG;

    public static final int SHOW_ALL = R.id.SHOW_ALL;

    public static final int SHOW_PATH = R.id.SHOW_PATH;

    public static final int SHOW_PROGRESS = R.id.SHOW_PROGRESS;

    /**
     * ALT through SYM are copied in the same way as the other entries; the upper-case spelling
     * gives them no special handling in this class, and their values are whatever R.id holds under
     * those exact names.
     */
    public static final int ALT = R.id.ALT;

    /**
     * BOTTOM_END, BOTTOM_START, TOP_END and TOP_START are separate from the lower-case bottom,
     * top, end and start fields declared later; swapping one spelling for the other changes which
     * R.id member is read.
     */
    public static final int BOTTOM_END = R.id.BOTTOM_END;

    public static final int BOTTOM_START = R.id.BOTTOM_START;

    public static final int CTRL = R.id.CTRL;

    public static final int FUNCTION = R.id.FUNCTION;

    public static final int META = R.id.META;

    public static final int SHIFT = R.id.SHIFT;

    public static final int SYM = R.id.SYM;

    public static final int TOP_END = R.id.TOP_END;

    public static final int TOP_START = R.id.TOP_START;

    /**
     * Snake-case action_ names are not kept together: this run is followed by the action_mode
     * entries, and action0 and the action_bar entries appear much further down. Entries are
     * neither grouped by prefix nor sorted, so search the whole class before adding a name that
     * may already exist.
     */
    public static final int action_container = R.id.action_container;

    public static final int action_divider = R.id.action_divider;

    public static final int action_image = R.id.action_image;

    public static final int action_text = R.id.action_text;

    public static final int actions = R.id.actions;

    public static final int always = R.id.always;

    public static final int asConfigured = R.id.asConfigured;

    public static final int action_menu_presenter = R.id.action_menu_presenter;

    public static final int action_mode_bar = R.id.action_mode_bar;

    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;

    /**
     * The declaration breaks after R.id and continues on the next line; Java ignores whitespace
     * around the dot, so this reads the same member as a one-line form. The same holds wherever a
     * declaration here is split, including splits between R and .id.
     */
    public static final int action_mode_close_button = R.id
            .action_mode_close_button;

    public static final int activity_chooser_view_content = R.id
            .activity_chooser_view_content;

    public static final int add = R.id.add;

    public static final int alertTitle = R.id.alertTitle;

    public static final int aligned = R.id.aligned;

    public static final int async = R.id.async;

    public static final int auto = R.id.auto;

    public static final int autoComplete = R.id.autoComplete;

    public static final int blocking = R.id.blocking;

    public static final int bottom = R.id.bottom;

    public static final int buttonPanel = R.id.buttonPanel;

    public static final int checkbox = R.id.checkbox;

    public static final int chronometer = R.id.chronometer;

    /**
     * circle here, Circle in the capitalised run near the end, vCircle, circle_center,
     * circle_square and circular are six distinct fields. Matching is case-sensitive, so a
     * case-insensitive search or a careless rename can pick up the wrong one.
     */
    public static final int circle = R.id.circle;

    public static final int collapseActionView = R.id.collapseActionView;

    public static final int content = R.id.content;

    public static final int contentPanel = R.id.contentPanel;

    public static final int coordinator = R.id.coordinator;

    public static final int cut = R.id.cut;

    public static final int decor_content_parent = R.id.decor_content_parent;

    public static final int default_activity_button = R.id
            .default_activity_button;

    public static final int disableHome = R.id.disableHome;

    public static final int dropdown_menu = R.id.dropdown_menu;

    public static final int edit_query = R.id.edit_query;

    public static final int end = R.id.end;

    public static final int enterAlways = R.id.enterAlways;

    public static final int enterAlwaysCollapsed = R.id.enterAlwaysCollapsed;

    /**
     * Names starting with exo_ appear in this run and again in two later runs of the class, one
     * holding duration, position, subtitles and ad_overlay and another holding artwork through vr.
     * Check all three places before adding an exo_ entry so the same name is not declared twice,
     * which would not compile.
     */
    public static final int exo_content_frame = R.id.exo_content_frame;

    public static final int exo_controller = R.id.exo_controller;

    public static final int exo_controller_placeholder = R.id
            .exo_controller_placeholder;

    public static final int exo_ffwd = R.id.exo_ffwd;

    public static final int exo_next = R.id.exo_next;

    public static final int exo_overlay = R.id.exo_overlay;

    public static final int exo_pause = R.id.exo_pause;

    public static final int exo_play = R.id.exo_play;

    public static final int exo_prev = R.id.exo_prev;

    public static final int exo_progress = R.id.exo_progress;

    public static final int exo_rew = R.id.exo_rew;

    public static final int exo_shutter = R.id.exo_shutter;

    public static final int expand_activities_button = R.id
            .expand_activities_button;

    public static final int expanded_menu = R.id.expanded_menu;

    public static final int fill = R.id.fill;

    public static final int filled = R.id.filled;

    public static final int fitEnd = R.id.fitEnd;

    public static final int fitStart = R.id.fitStart;

    public static final int fitToContents = R.id.fitToContents;

    public static final int fixed = R.id.fixed;

    public static final int flip = R.id.flip;

    public static final int free = R.id.free;

    public static final int gone = R.id.gone;

    public static final int group_divider = R.id.group_divider;

    public static final int home = R.id.home;

    public static final int icon = R.id.icon;

    public static final int icon_group = R.id.icon_group;

    public static final int ifRoom = R.id.ifRoom;

    public static final int image = R.id.image;

    public static final int info = R.id.info;

    public static final int listMode = R.id.listMode;

    public static final int list_item = R.id.list_item;

    public static final int media_actions = R.id.media_actions;

    public static final int middle = R.id.middle;

    public static final int multiply = R.id.multiply;

    public static final int navigation_header_container = R.id
            .navigation_header_container;

    /**
     * never, none and normal are plain copies like their neighbours; the words carry no meaning
     * inside this class, which only forwards whatever int R.id stores under each name.
     */
    public static final int never = R.id.never;

    public static final int none = R.id.none;

    public static final int normal = R.id.normal;

    public static final int parentPanel = R.id.parentPanel;

    public static final int parent_matrix = R.id.parent_matrix;

    public static final int pin = R.id.pin;

    /**
     * progress_circular and progress_horizontal are two separate ids;
     * storyShowerItemProgressBarView and storyWallExecuteProgressBarView further down are
     * different fields again.
     */
    public static final int progress_circular = R.id.progress_circular;

    public static final int progress_horizontal = R.id.progress_horizontal;

    public static final int radio = R.id.radio;

    public static final int right = R.id.right;

    public static final int right_icon = R.id.right_icon;

    public static final int right_side = R.id.right_side;

    public static final int screen = R.id.screen;

    public static final int scroll = R.id.scroll;

    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;

    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;

    public static final int scrollView = R.id.scrollView;

    public static final int scrollable = R.id.scrollable;

    /**
     * The snake-case search_ fields here and the camel-case searchCloseButtonView and
     * searchEditTextView further down read different R.id members despite similar meanings in
     * their names, for instance search_close_btn versus searchCloseButtonView.
     */
    public static final int search_badge = R.id.search_badge;

    public static final int search_bar = R.id.search_bar;

    public static final int search_button = R.id.search_button;

    public static final int search_close_btn = R.id.search_close_btn;

    public static final int search_edit_frame = R.id.search_edit_frame;

    public static final int search_go_btn = R.id.search_go_btn;

    public static final int search_mag_icon = R.id.search_mag_icon;

    public static final int search_plate = R.id.search_plate;

    public static final int search_src_text = R.id.search_src_text;

    public static final int search_voice_btn = R.id.search_voice_btn;

    public static final int select_dialog_listview = R.id
            .select_dialog_listview;

    public static final int shortcut = R.id.shortcut;

    public static final int showCustom = R.id.showCustom;

    public static final int showHome = R.id.showHome;

    public static final int showTitle = R.id.showTitle;

    public static final int split_action_bar = R.id.split_action_bar;

    /**
     * src_atop, src_in and src_over are three independent entries; the shared src_ prefix links
     * them only by name, and none of them depends on the others.
     */
    public static final int src_atop = R.id.src_atop;

    public static final int src_in = R.id.src_in;

    public static final int src_over = R.id.src_over;

    public static final int submit_area = R.id.submit_area;

    public static final int tabMode = R.id.tabMode;

    public static final int text = R.id.text;

    public static final int text2 = R.id.text2;

    /**
     * textSpacerNoButtons here and textSpacerNoTitle near the end are separate fields, as are
     * textStart here and textEnd and textTop later on; a search on one form will not turn up the
     * other.
     */
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;

    public static final int textStart = R.id.textStart;

    public static final int time = R.id.time;

    public static final int title = R.id.title;

    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;

    public static final int title_template = R.id.title_template;

    public static final int top = R.id.top;

    public static final int topPanel = R.id.topPanel;

    public static final int touch_outside = R.id.touch_outside;

    public static final int up = R.id.up;

    public static final int useLogo = R.id.useLogo;

    public static final int wrap_content = R.id.wrap_content;

    /**
     * From accelerate onward, another run of short lower-case names follows; as before, each line
     * is an independent copy, so entries in this run can be reordered or moved without changing
     * any value.
     */
    public static final int accelerate = R.id.accelerate;

    public static final int animateToEnd = R.id.animateToEnd;

    public static final int animateToStart = R.id.animateToStart;

    public static final int autoCompleteToEnd = R.id.autoCompleteToEnd;

    public static final int autoCompleteToStart = R.id.autoCompleteToStart;

    public static final int bounce = R.id.bounce;

    public static final int cancel_action = R.id.cancel_action;

    public static final int center = R.id.center;

    public static final int chains = R.id.chains;

    public static final int clear_text = R.id.clear_text;

    public static final int confirm_button = R.id.confirm_button;

    public static final int customPanel = R.id.customPanel;

    public static final int custom = R.id.custom;

    public static final int dark = R.id.dark;

    public static final int date_picker_actions = R.id.date_picker_actions;

    public static final int decelerate = R.id.decelerate;

    public static final int decelerateAndComplete = R.id.decelerateAndComplete;

    public static final int reverseSawtooth = R.id.reverseSawtooth;

    public static final int easeIn = R.id.easeIn;

    public static final int easeInOut = R.id.easeInOut;

    public static final int easeOut = R.id.easeOut;

    public static final int end_padder = R.id.end_padder;

    public static final int forever = R.id.forever;

    public static final int ignore = R.id.ignore;

    public static final int layout = R.id.layout;

    public static final int linear = R.id.linear;

    public static final int message = R.id.message;

    public static final int mini = R.id.mini;

    public static final int parentRelative = R.id.parentRelative;

    public static final int peekHeight = R.id.peekHeight;

    public static final int position = R.id.position;

    public static final int scale = R.id.scale;

    public static final int spline = R.id.spline;

    public static final int start = R.id.start;

    public static final int stop = R.id.stop;

    /**
     * tag_transition_group is one of several tag_ fields spread through the class; others follow
     * the storyWall entries and sit just before the transition_ entries near the end. Like the
     * rest, it only copies its R.id value.
     */
    public static final int tag_transition_group = R.id.tag_transition_group;

    public static final int transitionToEnd = R.id.transitionToEnd;

    public static final int transitionToStart = R.id.transitionToStart;

    public static final int visible = R.id.visible;

    public static final int withinBounds = R.id.withinBounds;

    public static final int wrap = R.id.wrap;

    /**
     * audioPermsStatusView is one of four PermsStatusView fields, for audio, cam, network and
     * storage. They are not declared together: the other three sit beside the camera, message-row
     * and store entries.
     */
    public static final int audioPermsStatusView = R.id.audioPermsStatusView;

    /**
     * The block entries follow a naming pattern shared with the follower, message and storyWall
     * groups: a RecyclerView name, a NullView name and Row names for parts of a single row. The
     * pattern lives in the names only; this class copies the values and ties none of them
     * together.
     */
    public static final int blockCloseButtonView = R.id.blockCloseButtonView;

    public static final int blockNullView = R.id.blockNullView;

    public static final int blockRecyclerView = R.id.blockRecyclerView;

    public static final int blockRowDeleteButtonView = R.id
            .blockRowDeleteButtonView;

    public static final int blockRowImageView = R.id.blockRowImageView;

    public static final int blockRowUsernameView = R.id.blockRowUsernameView;

    /**
     * camPermsStatusView sits between the block and cameraPack entries but belongs to neither
     * prefix; the cam spelling also differs from the cameraPack prefix that follows it.
     */
    public static final int camPermsStatusView = R.id.camPermsStatusView;

    /**
     * The cameraPack names split into sub-prefixes: Crop entries and VideoRecord entries each
     * begin with their own BaseView name, while camera change, flash, gallery, preview and
     * take-media controls stand alone.
     */
    public static final int cameraPackBaseView = R.id.cameraPackBaseView;

    public static final int cameraPackCamChangeButtonView = R.id
            .cameraPackCamChangeButtonView;

    public static final int cameraPackCropBaseView = R.id.cameraPackCropBaseView;

    public static final int cameraPackCropCancelButtonView = R
            .id.cameraPackCropCancelButtonView;

    public static final int cameraPackCropDoneButtonView = R.id
            .cameraPackCropDoneButtonView;

    public static final int cameraPackCropImageView = R.id.cameraPackCropImageView;

    public static final int cameraPackCropRotationButtonView = R
            .id.cameraPackCropRotationButtonView;

    public static final int cameraPackFlashButtonIconView = R.id
            .cameraPackFlashButtonIconView;

    public static final int cameraPackFlashButtonView = R.id.cameraPackFlashButtonView;

    public static final int cameraPackGalleryButtonView = R.id.cameraPackGalleryButtonView;

    public static final int cameraPackPreviewView = R.id.cameraPackPreviewView;

    public static final int cameraPackTakeMediaButtonView = R.id.cameraPackTakeMediaButtonView;

    public static final int cameraPackVideoRecordBaseView = R.id.cameraPackVideoRecordBaseView;

    public static final int cameraPackVideoRecordChronometerView = R.id.cameraPackVideoRecordChronometerView;

    /**
     * contentBaseWallLoaderView is a single entry with the contentBase prefix; it is separate from
     * mainBaseWall and from the other LoaderView fields in the class.
     */
    public static final int contentBaseWallLoaderView = R.id.contentBaseWallLoaderView;

    /**
     * The editMain entries are three names for a close button, an edit text and an update button;
     * no other group reuses the editMain prefix.
     */
    public static final int editMainCloseButtonView = R.id.editMainCloseButtonView;

    public static final int editMainEditTextView = R.id
            .editMainEditTextView;

    public static final int editMainUpdateButtonView = R.id.editMainUpdateButtonView;

    /**
     * The filter and register groups each declare a ButtonView and an IconView for Female, Male
     * and Other. The two sets are separate fields reading separate R.id members, so swapping a
     * filter name for a register name changes which member is read.
     */
    public static final int filterBaseView = R.id.filterBaseView;

    public static final int filterCancelButtonView = R
            .id.filterCancelButtonView;

    public static final int filterDoneButtonView = R.id.filterDoneButtonView;

    public static final int filterFemaleButtonView = R.id
            .filterFemaleButtonView;

    public static final int filterFemaleIconView = R.id
            .filterFemaleIconView;

    public static final int filterHeaderTextView = R.id.filterHeaderTextView;

    public static final int filterMaleButtonView = R
            .id.filterMaleButtonView;

    public static final int filterMaleIconView = R.id.filterMaleIconView;

    public static final int filterOtherButtonView = R.id.filterOtherButtonView;

    public static final int filterOtherIconView = R.id.filterOtherIconView;

    /**
     * The follower entries add BaseView, CloseButtonView and LoaderView names to the RecyclerView,
     * NullView and Row pattern; the Row part has image, online, type icon and username names.
     */
    public static final int followerBaseView = R.id.followerBaseView;

    public static final int followerCloseButtonView = R.id.followerCloseButtonView;

    public static final int followerLoaderView = R.id.followerLoaderView;

    public static final int followerNullView = R.id
            .followerNullView;

    public static final int followerRecyclerView = R
            .id.followerRecyclerView;

    public static final int followerRowImageView = R.id.followerRowImageView;

    public static final int followerRowOnlineView = R.id.followerRowOnlineView;

    public static final int followerRowTypeIconView = R.id
            .followerRowTypeIconView;

    public static final int followerRowUsernameView = R
            .id.followerRowUsernameView;

    /**
     * freezeActiveButtonView stands alone: no other field in the class starts with freeze, and it
     * is not part of the follower or imageGallery runs around it.
     */
    public static final int freezeActiveButtonView = R.id.freezeActiveButtonView;

    /**
     * imageGalleryAddIconView and imageGalleryMediaView are separate from the profileImageGallery
     * and userDetailImageGallery fields declared later, though all three name an image gallery.
     */
    public static final int imageGalleryAddIconView = R.id
            .imageGalleryAddIconView;

    public static final int imageGalleryMediaView = R.id.imageGalleryMediaView;

    /**
     * The imageViewer entries cover a base, close button, header, image, pull-down parts, user
     * image and username, and a mediaFrom trio of base, icon and text. Names here and elsewhere
     * must be typed letter for letter as declared, since each one has to match an R.id member
     * exactly.
     */
    public static final int imageViewerBaseView = R.id
            .imageViewerBaseView;

    public static final int imageViewerCloseButtonView = R
            .id.imageViewerCloseButtonView;

    public static final int imageViewerHeaderView = R
            .id.imageViewerHeaderView;

    public static final int imageViewerImageView = R
            .id.imageViewerImageView;

    public static final int imageViewerPullDonwBaseView = R.id.imageViewerPullDonwBaseView;

    public static final int imageViewerPullDonwView = R
            .id.imageViewerPullDonwView;

    public static final int imageViewerUserImageView = R.id.imageViewerUserImageView;

    public static final int imageViewerUsernameTextView = R
            .id.imageViewerUsernameTextView;

    public static final int imageViewermediaFromBaseView = R
            .id.imageViewermediaFromBaseView;

    public static final int imageViewermediaFromIconView = R
            .id.imageViewermediaFromIconView;

    public static final int imageViewermediaFromTextView = R
            .id.imageViewermediaFromTextView;

    /**
     * The incomingCallMain run has fifteen fields and the outGoingCallMain run further down has
     * twelve; the three extra here are CallAcceptButtonView, CallBaseView and
     * CallDeclineButtonView. The other twelve suffixes match one for one, so a name from one run
     * maps to the other by swapping the prefix.
     */
    public static final int incomingCallMainBaseView = R
            .id.incomingCallMainBaseView;

    public static final int incomingCallMainCallAcceptButtonView = R.id
            .incomingCallMainCallAcceptButtonView;

    public static final int incomingCallMainCallBaseView = R
            .id.incomingCallMainCallBaseView;

    public static final int incomingCallMainCallDeclineButtonView = R
            .id.incomingCallMainCallDeclineButtonView;

    public static final int incomingCallMainCloseContentButtonView = R.id
            .incomingCallMainCloseContentButtonView;

    public static final int incomingCallMainDisconnectButtonView = R
            .id.incomingCallMainDisconnectButtonView;

    public static final int incomingCallMainImageView = R
            .id.incomingCallMainImageView;

    public static final int incomingCallMainShimmerView = R
            .id.incomingCallMainShimmerView;

    public static final int incomingCallMainStatusChronometerView = R
            .id.incomingCallMainStatusChronometerView;

    public static final int incomingCallMainStatusTextView = R.id
            .incomingCallMainStatusTextView;

    public static final int incomingCallMainUnMuteButtonView = R.id
            .incomingCallMainUnMuteButtonView;

    public static final int incomingCallMainUnMuteIconView = R.id
            .incomingCallMainUnMuteIconView;

    public static final int incomingCallMainUserNameView = R.id
            .incomingCallMainUserNameView;

    public static final int incomingCallMainVolumeButtonView = R.id
            .incomingCallMainVolumeButtonView;

    public static final int incomingCallMainVolumeIconView = R.id
            .incomingCallMainVolumeIconView;

    /**
     * The main entries mix suffixes: mainBaseWall, mainLoader and mainViewPager carry no View
     * ending while the button names do. The ending is part of the exact name R.id must have, so it
     * cannot be added or dropped here alone.
     */
    public static final int mainBaseWall = R.id.mainBaseWall;

    public static final int mainFragmentView = R.id.mainFragmentView;

    public static final int mainLoader = R.id.mainLoader;

    public static final int mainMessageButtonView = R.id.mainMessageButtonView;

    public static final int mainProfileButtonView = R.id.mainProfileButtonView;

    public static final int mainStoryWallButtonView = R.id.mainStoryWallButtonView;

    public static final int mainViewPager = R.id.mainViewPager;

    /**
     * The messageDetail entries form the largest prefix group: call and close buttons; an IO
     * sub-group with edit text, media, send and a Voice sub-run; an info and a loader name; MyRow
     * and TargetRow row parts; two plain Row names; and User header names.
     */
    public static final int messageDetailCallButtonView = R
            .id.messageDetailCallButtonView;

    public static final int messageDetailCloseButtonView = R
            .id.messageDetailCloseButtonView;

    public static final int messageDetailIOBaseView = R.id.messageDetailIOBaseView;

    public static final int messageDetailIOEditTextView = R.id.messageDetailIOEditTextView;

    public static final int messageDetailIOMediaButtonView = R.id.messageDetailIOMediaButtonView;

    public static final int messageDetailIOSendButtonView = R.id.messageDetailIOSendButtonView;

    /**
     * The messageDetailIOVoice entries nest one prefix deeper than the IO names above; the base,
     * basket image, button, chronometer, mic icon, mic image and shimmer names are all distinct
     * ids.
     */
    public static final int messageDetailIOVoiceBaseView = R.id.messageDetailIOVoiceBaseView;

    public static final int messageDetailIOVoiceBasketImageView = R
            .id.messageDetailIOVoiceBasketImageView;

    public static final int messageDetailIOVoiceButtonView = R
            .id.messageDetailIOVoiceButtonView;

    public static final int messageDetailIOVoiceChronometerView = R
            .id.messageDetailIOVoiceChronometerView;

    public static final int messageDetailIOVoiceMicIconView = R
            .id.messageDetailIOVoiceMicIconView;

    public static final int messageDetailIOVoiceMicImageView = R
            .id.messageDetailIOVoiceMicImageView;

    public static final int messageDetailIOVoiceShimmerView = R
            .id.messageDetailIOVoiceShimmerView;

    public static final int messageDetailInfoView = R.id
            .messageDetailInfoView;

    public static final int messageDetailLoaderView = R
            .id.messageDetailLoaderView;

    /**
     * MyRow has twenty-one fields and TargetRow nineteen. Only MyRow has LoaderView,
     * ReSendButtonView, StatusIconView and StatusTextView; only TargetRow has FailAreaView and
     * ImageView.
     */
    public static final int messageDetailMyRowDateTimeView = R.id
            .messageDetailMyRowDateTimeView;

    public static final int messageDetailMyRowIDCardAreaView = R.id
            .messageDetailMyRowIDCardAreaView;

    public static final int messageDetailMyRowIDCardImageView = R.id
            .messageDetailMyRowIDCardImageView;

    public static final int messageDetailMyRowIDCardTextView = R.id
            .messageDetailMyRowIDCardTextView;

    public static final int messageDetailMyRowImageAreaView = R.id
            .messageDetailMyRowImageAreaView;

    public static final int messageDetailMyRowImageBaseAreaView = R.id
            .messageDetailMyRowImageBaseAreaView;

    public static final int messageDetailMyRowImageFromView = R.id
            .messageDetailMyRowImageFromView;

    public static final int messageDetailMyRowLoaderView = R.id
            .messageDetailMyRowLoaderView;

    public static final int messageDetailMyRowReSendButtonView = R.id
            .messageDetailMyRowReSendButtonView;

    public static final int messageDetailMyRowStatusIconView = R.id
            .messageDetailMyRowStatusIconView;

    public static final int messageDetailMyRowStatusTextView = R.id
            .messageDetailMyRowStatusTextView;

    /**
     * The StoryMessageArea names come in threes, an area, an emoji and a text field, and the same
     * three suffixes appear under both MyRow and TargetRow.
     */
    public static final int messageDetailMyRowStoryMessageAreaEmojiView = R.id
            .messageDetailMyRowStoryMessageAreaEmojiView;

    public static final int messageDetailMyRowStoryMessageAreaTextView = R.id
            .messageDetailMyRowStoryMessageAreaTextView;

    public static final int messageDetailMyRowStoryMessageAreaView = R.id
            .messageDetailMyRowStoryMessageAreaView;

    public static final int messageDetailMyRowTextAreaView = R.id
            .messageDetailMyRowTextAreaView;

    /**
     * The six MyRowVoiceArea names cover the area and its action button, error, loader, progress
     * and status; TargetRow has the same six roles under its own prefix.
     */
    public static final int messageDetailMyRowVoiceAreaActionButtonView = R.id
            .messageDetailMyRowVoiceAreaActionButtonView;

    public static final int messageDetailMyRowVoiceAreaErrorView = R.id
            .messageDetailMyRowVoiceAreaErrorView;

    public static final int messageDetailMyRowVoiceAreaLoaderView = R.id
            .messageDetailMyRowVoiceAreaLoaderView;

    public static final int messageDetailMyRowVoiceAreaProgressView = R.id
            .messageDetailMyRowVoiceAreaProgressView;

    public static final int messageDetailMyRowVoiceAreaStatusView = R.id
            .messageDetailMyRowVoiceAreaStatusView;

    public static final int messageDetailMyRowVoiceAreaView = R.id
            .messageDetailMyRowVoiceAreaView;

    public static final int messageDetailRecyclerView = R.id
            .messageDetailRecyclerView;

    /**
     * messageDetailRowDateTimeTextView and messageDetailRowPhoneCallTextView belong to neither
     * MyRow nor TargetRow; the date-time name here is separate from both MyRowDateTimeView and
     * TargetRowDateTimeView.
     */
    public static final int messageDetailRowDateTimeTextView = R.id
            .messageDetailRowDateTimeTextView;

    public static final int messageDetailRowPhoneCallTextView = R.id
            .messageDetailRowPhoneCallTextView;

    /**
     * The suffix after TargetRow is not always spelled as its MyRow counterpart is, notably for
     * the ID card, image base and voice action, error and loader entries. Check each name rather
     * than deriving one from the other by swapping the prefix.
     */
    public static final int messageDetailTargetRowDateTimeView = R.id
            .messageDetailTargetRowDateTimeView;

    public static final int messageDetailTargetRowFailAreaView = R.id
            .messageDetailTargetRowFailAreaView;

    public static final int messageDetailTargetRowIDCardAraeView = R.id
            .messageDetailTargetRowIDCardAraeView;

    public static final int messageDetailTargetRowIDCardImageView = R.id
            .messageDetailTargetRowIDCardImageView;

    public static final int messageDetailTargetRowIDCardTextView = R.id
            .messageDetailTargetRowIDCardTextView;

    public static final int messageDetailTargetRowImageAreaView = R.id
            .messageDetailTargetRowImageAreaView;

    public static final int messageDetailTargetRowImageBaseAraeView = R.id
            .messageDetailTargetRowImageBaseAraeView;

    public static final int messageDetailTargetRowImageFromView = R.id
            .messageDetailTargetRowImageFromView;

    public static final int messageDetailTargetRowImageView = R.id
            .messageDetailTargetRowImageView;

    public static final int messageDetailTargetRowStoryMessageAreaEmojiView = R.id
            .messageDetailTargetRowStoryMessageAreaEmojiView;

    public static final int messageDetailTargetRowStoryMessageAreaTextView = R.id
            .messageDetailTargetRowStoryMessageAreaTextView;

    public static final int messageDetailTargetRowStoryMessageAreaView = R.id
            .messageDetailTargetRowStoryMessageAreaView;

    public static final int messageDetailTargetRowTextAreaView = R.id
            .messageDetailTargetRowTextAreaView;

    public static final int messageDetailTargetRowVoiceAraeActionButtonView = R.id
            .messageDetailTargetRowVoiceAraeActionButtonView;

    public static final int messageDetailTargetRowVoiceAraeErrorView = R.id
            .messageDetailTargetRowVoiceAraeErrorView;

    public static final int messageDetailTargetRowVoiceAraeLoaderView = R.id
            .messageDetailTargetRowVoiceAraeLoaderView;

    public static final int messageDetailTargetRowVoiceAreaProgressView = R.id
            .messageDetailTargetRowVoiceAreaProgressView;

    public static final int messageDetailTargetRowVoiceAreaStatusView = R.id
            .messageDetailTargetRowVoiceAreaStatusView;

    public static final int messageDetailTargetRowVoiceAreaView = R.id
            .messageDetailTargetRowVoiceAreaView;

    /**
     * The messageDetailUser names cover the header: an id-card button, an image and its base, the
     * name, and a status icon and status text.
     */
    public static final int messageDetailUserIdCardButtonView = R
            .id.messageDetailUserIdCardButtonView;

    public static final int messageDetailUserImageBaseView = R.id
            .messageDetailUserImageBaseView;

    public static final int messageDetailUserImageView = R.id
            .messageDetailUserImageView;

    public static final int messageDetailUserNameView = R.id
            .messageDetailUserNameView;

    public static final int messageDetailUserStatusIconView = R.id
            .messageDetailUserStatusIconView;

    public static final int messageDetailUserStatusTextView = R.id
            .messageDetailUserStatusTextView;

    /**
     * The message list entries are distinct from the messageDetail ones; the Row part covers data,
     * data icon, date-time, image and image base, status, unread status and username.
     */
    public static final int messageFollowersButtonView = R.id
            .messageFollowersButtonView;

    public static final int messageNullView = R.id.messageNullView;

    public static final int messageRecyclerView = R.id.messageRecyclerView;

    public static final int messageRowDataIconView = R.id.messageRowDataIconView;

    public static final int messageRowDataView = R.id.messageRowDataView;

    public static final int messageRowDateTimeView = R
            .id.messageRowDateTimeView;

    public static final int messageRowImageBaseView = R.id
            .messageRowImageBaseView;

    public static final int messageRowImageView = R.id
            .messageRowImageView;

    public static final int messageRowStatusView = R.id
            .messageRowStatusView;

    public static final int messageRowUnreadStatusView = R
            .id.messageRowUnreadStatusView;

    public static final int messageRowUsernameView = R
            .id.messageRowUsernameView;

    public static final int networkPermsStatusView = R.id.networkPermsStatusView;

    /**
     * outGoingCallMain is written with a capital G while incomingCallMain is not; each prefix must
     * be typed as declared, or the name resolves to nothing and compilation fails.
     */
    public static final int outGoingCallMainBaseView = R
            .id.outGoingCallMainBaseView;

    public static final int outGoingCallMainCloseContentButtonView = R.id
            .outGoingCallMainCloseContentButtonView;

    public static final int outGoingCallMainDisconnectButtonView = R
            .id.outGoingCallMainDisconnectButtonView;

    public static final int outGoingCallMainImageView = R
            .id.outGoingCallMainImageView;

    public static final int outGoingCallMainShimmerView = R
            .id.outGoingCallMainShimmerView;

    public static final int outGoingCallMainStatusChronometerView = R.id
            .outGoingCallMainStatusChronometerView;

    public static final int outGoingCallMainStatusTextView = R.id
            .outGoingCallMainStatusTextView;

    public static final int outGoingCallMainUnMuteButtonView = R
            .id.outGoingCallMainUnMuteButtonView;

    public static final int outGoingCallMainUnMuteIconView = R.id
            .outGoingCallMainUnMuteIconView;

    public static final int outGoingCallMainUserNameView = R.id
            .outGoingCallMainUserNameView;

    public static final int outGoingCallMainVolumeButtonView = R.id
            .outGoingCallMainVolumeButtonView;

    public static final int outGoingCallMainVolumeIconView = R.id
            .outGoingCallMainVolumeIconView;

    /**
     * not_show, show_always and show_on_touch are snake-case entries separate from the upper-case
     * SHOW_ fields at the top of the class.
     */
    public static final int not_show = R.id.not_show;

    public static final int show_always = R.id.show_always;

    public static final int show_on_touch = R.id.show_on_touch;

    /**
     * The profile entries have userDetail counterparts for follower count, image gallery count and
     * recycler view, image, info text, like count, registration date text, scroll view and
     * username; the two sets are separate fields that read separate members.
     */
    public static final int profileEditButtonView = R.id
            .profileEditButtonView;

    public static final int profileFollowerCountTextView = R.id
            .profileFollowerCountTextView;

    public static final int profileImageButtonView = R.id
            .profileImageButtonView;

    public static final int profileImageGalleryCountTextView = R.id
            .profileImageGalleryCountTextView;

    public static final int profileImageGalleryRecyclerView = R.id
            .profileImageGalleryRecyclerView;

    public static final int profileImageView = R.id.profileImageView;

    public static final int profileInfoTextView = R
            .id.profileInfoTextView;

    public static final int profileLikeCountTextView = R
            .id.profileLikeCountTextView;

    public static final int profilePremiumStatusIconView = R.id
            .profilePremiumStatusIconView;

    public static final int profileRegDateTextView = R.id
            .profileRegDateTextView;

    public static final int profileScrollView = R.id.profileScrollView;

    public static final int profileSettingButtonView = R.id
            .profileSettingButtonView;

    public static final int profileShareButtonView = R.id
            .profileShareButtonView;

    public static final int profileUsernameTextView = R
            .id.profileUsernameTextView;

    /**
     * ratio and the four ratio_ fields are five separate entries. The digits are only part of each
     * name, and nothing in this class turns them into numbers.
     */
    public static final int ratio = R.id.ratio;

    public static final int ratio_16_9 = R.id.ratio_16_9;

    public static final int ratio_3_4 = R.id.ratio_3_4;

    public static final int ratio_4_3 = R.id.ratio_4_3;

    public static final int ratio_9_16 = R.id.ratio_9_16;

    public static final int rectangles = R.id.rectangles;

    /**
     * The register entries add a base, a complete button, two numbered info buttons and a username
     * trio of edit text, status icon, loader and status text to the Female, Male and Other pairs.
     */
    public static final int registerBaseView = R.id.registerBaseView;

    public static final int registerCompleteButtonView = R.id.registerCompleteButtonView;

    public static final int registerFemaleButtonView = R.id.registerFemaleButtonView;

    public static final int registerFemaleIconView = R.id.registerFemaleIconView;

    public static final int registerInfo1ButtonView = R.id.registerInfo1ButtonView;

    public static final int registerInfo2ButtonView = R.id.registerInfo2ButtonView;

    public static final int registerMaleButtonView = R.id.registerMaleButtonView;

    public static final int registerMaleIconView = R
            .id.registerMaleIconView;

    public static final int registerOtherButtonView = R.id
            .registerOtherButtonView;

    public static final int registerOtherIconView = R.id
            .registerOtherIconView;

    public static final int registerUsernameEditTextView = R.id
            .registerUsernameEditTextView;

    public static final int registerUsernameStatusIconView = R.id
            .registerUsernameStatusIconView;

    public static final int registerUsernameStatusLoaderView = R.id
            .registerUsernameStatusLoaderView;

    public static final int registerUsernameStatusTextView = R
            .id.registerUsernameStatusTextView;

    public static final int rounded = R.id.rounded;

    public static final int searchCloseButtonView = R.id.searchCloseButtonView;

    public static final int searchEditTextView = R.id.searchEditTextView;

    /**
     * The setting entries include three numbered info buttons, Info1 to Info3, with no shared
     * array; code choosing one by number must map the number to the field name itself.
     */
    public static final int settingBlockButtonView = R
            .id.settingBlockButtonView;

    public static final int settingCloseButtonView = R.id
            .settingCloseButtonView;

    public static final int settingDeactiveAccountButtonView = R
            .id.settingDeactiveAccountButtonView;

    public static final int settingDeleteConversationButtonView = R.id.settingDeleteConversationButtonView;

    public static final int settingInfo1ButtonView = R.id.settingInfo1ButtonView;

    public static final int settingInfo2ButtonView = R.id.settingInfo2ButtonView;

    public static final int settingInfo3ButtonView = R.id.settingInfo3ButtonView;

    public static final int settingVersionView = R
            .id.settingVersionView;

    public static final int square = R.id.square;

    public static final int storagePermsStatusView = R.id.storagePermsStatusView;

    public static final int storeHeaderTextView = R.id.storeHeaderTextView;

    public static final int storeIconView = R.id.storeIconView;

    public static final int storeInfoTextView = R
            .id.storeInfoTextView;

    public static final int storeMainBaseView = R.id
            .storeMainBaseView;

    /**
     * storeProduct0 through storeProduct2 each declare a ButtonView, a PriceView and a StatusView,
     * nine fields numbered from zero. With no array behind them, code indexing products must pick
     * names itself: index 2 gives storeProduct2ButtonView, storeProduct2PriceView and
     * storeProduct2StatusView.
     */
    public static final int storeProduct0ButtonView = R.id.storeProduct0ButtonView;

    public static final int storeProduct0PriceView = R.id
            .storeProduct0PriceView;

    public static final int storeProduct0StatusView = R.id.storeProduct0StatusView;

    public static final int storeProduct1ButtonView = R.id.storeProduct1ButtonView;

    public static final int storeProduct1PriceView = R.id
            .storeProduct1PriceView;

    public static final int storeProduct1StatusView = R.id.storeProduct1StatusView;

    public static final int storeProduct2ButtonView = R.id.storeProduct2ButtonView;

    public static final int storeProduct2PriceView = R.id
            .storeProduct2PriceView;

    public static final int storeProduct2StatusView = R.id.storeProduct2StatusView;

    public static final int storePurchaseButtonView = R.id
            .storePurchaseButtonView;

    public static final int storeViewPager = R.id.storeViewPager;

    /**
     * The talriVo entries split into single controls, such as the brush, close, save, sticker and
     * text buttons, and three content sub-groups: BrushContent, EmojiContent and TextContent.
     * talriVoColorRow has no View ending, unlike its neighbours.
     */
    public static final int talriVoActionBaseView = R.id.talriVoActionBaseView;

    public static final int talriVoBaseLoaderView = R.id.talriVoBaseLoaderView;

    public static final int talriVoBrushButtonView = R.id.talriVoBrushButtonView;

    /**
     * BrushContent names cover a base, a done button, a recycler view, a seek bar, a status and an
     * undo button; TextContent further down has its own base, close, done, edit text, recycler,
     * status and background button names.
     */
    public static final int talriVoBrushContentBaseView = R.id.talriVoBrushContentBaseView;

    public static final int talriVoBrushContentDoneButtonView = R.id.talriVoBrushContentDoneButtonView;

    public static final int talriVoBrushContentRecyclerView = R.id
            .talriVoBrushContentRecyclerView;

    public static final int talriVoBrushContentSeekbarView = R.id
            .talriVoBrushContentSeekbarView;

    public static final int talriVoBrushContentStatusView = R.id
            .talriVoBrushContentStatusView;

    public static final int talriVoBrushContentUndoButtonView = R.id
            .talriVoBrushContentUndoButtonView;

    public static final int talriVoBrushView = R.id.talriVoBrushView;

    public static final int talriVoChildView = R.id.talriVoChildView;

    public static final int talriVoCloseButtonView = R.id.talriVoCloseButtonView;

    public static final int talriVoColorRow = R.id.talriVoColorRow;

    public static final int talriVoDeleteIconView = R.id
            .talriVoDeleteIconView;

    public static final int talriVoDeleteView = R.id.talriVoDeleteView;

    public static final int talriVoEmojiContentCloseButtonView = R.id.talriVoEmojiContentCloseButtonView;

    public static final int talriVoEmojiContentRecyclerView = R.id
            .talriVoEmojiContentRecyclerView;

    public static final int talriVoEmojiContentRowTextView = R.id
            .talriVoEmojiContentRowTextView;

    public static final int talriVoFragmentView = R.id.talriVoFragmentView;

    public static final int talriVoImageView = R.id.talriVoImageView;

    public static final int talriVoSaveButtonView = R.id.talriVoSaveButtonView;

    public static final int talriVoScreenShotView = R.id.talriVoScreenShotView;

    public static final int talriVoStickerButtonView = R.id.talriVoStickerButtonView;

    public static final int talriVoTextButtonView = R.id.talriVoTextButtonView;

    public static final int talriVoTextContentBackgroundButtonView = R.id
            .talriVoTextContentBackgroundButtonView;

    public static final int talriVoTextContentBaseView = R.id.talriVoTextContentBaseView;

    public static final int talriVoTextContentCloseButtonView = R.id.talriVoTextContentCloseButtonView;

    public static final int talriVoTextContentDoneButtonView = R.id.talriVoTextContentDoneButtonView;

    public static final int talriVoTextContentEditTextView = R.id.talriVoTextContentEditTextView;

    public static final int talriVoTextContentRecyclerView = R.id
            .talriVoTextContentRecyclerView;

    public static final int talriVoTextContentStatusView = R.id.talriVoTextContentStatusView;

    public static final int talriVoVideoView = R.id.talriVoVideoView;

    /**
     * The storyShowerItem names cover action areas, date-time status, emoji animation, follow,
     * from, heart, image and its loader, like, message, progress bar, report, user image, username
     * and video; follow and like each have a button, an icon and a text field.
     */
    public static final int storyShowerItemActionBottomView = R.id.storyShowerItemActionBottomView;

    public static final int storyShowerItemActionTopView = R.id.storyShowerItemActionTopView;

    public static final int storyShowerItemDateTimeStatusView = R
            .id.storyShowerItemDateTimeStatusView;

    public static final int storyShowerItemEmojiAnimView = R.id.storyShowerItemEmojiAnimView;

    public static final int storyShowerItemFollowButtonIconView = R
            .id.storyShowerItemFollowButtonIconView;

    public static final int storyShowerItemFollowButtonTextView = R
            .id.storyShowerItemFollowButtonTextView;

    public static final int storyShowerItemFollowButtonView = R.id
            .storyShowerItemFollowButtonView;

    public static final int storyShowerItemFromIconView = R.id.storyShowerItemFromIconView;

    public static final int storyShowerItemFromTextView = R.id.storyShowerItemFromTextView;

    public static final int storyShowerItemHeartView = R.id.storyShowerItemHeartView;

    public static final int storyShowerItemImageLoaderView = R.id
            .storyShowerItemImageLoaderView;

    public static final int storyShowerItemImageView = R.id.storyShowerItemImageView;

    public static final int storyShowerItemLikeButtonView = R.id
            .storyShowerItemLikeButtonView;

    public static final int storyShowerItemLikeIconView = R.id
            .storyShowerItemLikeIconView;

    public static final int storyShowerItemLikeTextView = R.id
            .storyShowerItemLikeTextView;

    public static final int storyShowerItemMessageTextView = R.id
            .storyShowerItemMessageTextView;

    public static final int storyShowerItemProgressBarView = R.id
            .storyShowerItemProgressBarView;

    public static final int storyShowerItemReportButtonView = R.id
            .storyShowerItemReportButtonView;

    public static final int storyShowerItemUserImageBaseView = R.id
            .storyShowerItemUserImageBaseView;

    public static final int storyShowerItemUserImageView = R.id
            .storyShowerItemUserImageView;

    public static final int storyShowerItemUsernameTextView = R.id
            .storyShowerItemUsernameTextView;

    public static final int storyShowerItemVideoView = R.id.storyShowerItemVideoView;

    public static final int storyShowerMessageBaseView = R.id
            .storyShowerMessageBaseView;

    public static final int storyShowerMessageEditTextView = R.id
            .storyShowerMessageEditTextView;

    /**
     * Eight emoji buttons numbered 1 to 8 with no zero entry, unlike storeProduct, which starts at
     * zero. A zero-based index i therefore maps to Emoji(i+1): index 0 to
     * storyShowerMessageEmoji1ButtonView and index 7 to storyShowerMessageEmoji8ButtonView.
     */
    public static final int storyShowerMessageEmoji1ButtonView = R.id
            .storyShowerMessageEmoji1ButtonView;

    public static final int storyShowerMessageEmoji2ButtonView = R.id
            .storyShowerMessageEmoji2ButtonView;

    public static final int storyShowerMessageEmoji3ButtonView = R.id
            .storyShowerMessageEmoji3ButtonView;

    public static final int storyShowerMessageEmoji4ButtonView = R.id
            .storyShowerMessageEmoji4ButtonView;

    public static final int storyShowerMessageEmoji5ButtonView = R.id
            .storyShowerMessageEmoji5ButtonView;

    public static final int storyShowerMessageEmoji6ButtonView = R.id
            .storyShowerMessageEmoji6ButtonView;

    public static final int storyShowerMessageEmoji7ButtonView = R.id
            .storyShowerMessageEmoji7ButtonView;

    public static final int storyShowerMessageEmoji8ButtonView = R.id
            .storyShowerMessageEmoji8ButtonView;

    public static final int storyShowerMessageSendButtonView = R.id
            .storyShowerMessageSendButtonView;

    public static final int storyShowerPullDonwBaseView = R.id.storyShowerPullDonwBaseView;

    public static final int storyShowerPullbackView = R.id
            .storyShowerPullbackView;

    public static final int storyShowerViewPager = R.id.storyShowerViewPager;

    /**
     * The storyWall entries split into CreatedStory, Execute, SearchRow and Row sub-groups, plus
     * single names for the create and filter buttons, loader, null view, premium info text,
     * recycler view, search-result null view and swipe view.
     */
    public static final int storyWallCreateStoryButtonView = R.id.storyWallCreateStoryButtonView;

    public static final int storyWallCreatedStoryDateTimeView = R.id
            .storyWallCreatedStoryDateTimeView;

    public static final int storyWallCreatedStoryImageBaseView = R.id
            .storyWallCreatedStoryImageBaseView;

    public static final int storyWallCreatedStoryImageView = R.id
            .storyWallCreatedStoryImageView;

    public static final int storyWallCreatedStoryLikeCountView = R.id
            .storyWallCreatedStoryLikeCountView;

    public static final int storyWallCreatedStoryPromoteIconView = R.id
            .storyWallCreatedStoryPromoteIconView;

    public static final int storyWallCreatedStoryPromoteTextView = R.id
            .storyWallCreatedStoryPromoteTextView;

    public static final int storyWallCreatedStoryStoreButtonView = R.id
            .storyWallCreatedStoryStoreButtonView;

    public static final int storyWallCreatedStoryView = R.id.storyWallCreatedStoryView;

    public static final int storyWallCreatedStoryViewCountView = R.id
            .storyWallCreatedStoryViewCountView;

    /**
     * The storyWallExecute names cover a delete button, a loader, a progress bar with its own
     * status, a status and the base view, five ids apart from the CreatedStory ones above.
     */
    public static final int storyWallExecuteDeleteButtonView = R.id.storyWallExecuteDeleteButtonView;

    public static final int storyWallExecuteLoaderView = R.id.storyWallExecuteLoaderView;

    public static final int storyWallExecuteProgressBarView = R.id
            .storyWallExecuteProgressBarView;

    public static final int storyWallExecuteProgressStatusView = R.id
            .storyWallExecuteProgressStatusView;

    public static final int storyWallExecuteStatusView = R.id
            .storyWallExecuteStatusView;

    public static final int storyWallExecuteView = R.id.storyWallExecuteView;

    public static final int storyWallFilterButtonView = R.id.storyWallFilterButtonView;

    public static final int storyWallLoaderView = R.id.storyWallLoaderView;

    public static final int storyWallNullView = R.id.storyWallNullView;

    public static final int storyWallPremiumActiveInfoText = R.id
            .storyWallPremiumActiveInfoText;

    public static final int storyWallRecyclerView = R.id.storyWallRecyclerView;

    public static final int storyWallRowImageView = R.id.storyWallRowImageView;

    public static final int storyWallRowOnlineStatusIconView = R.id
            .storyWallRowOnlineStatusIconView;

    public static final int storyWallRowPremiumIconView = R.id
            .storyWallRowPremiumIconView;

    public static final int storyWallRowUserImageView = R.id
            .storyWallRowUserImageView;

    public static final int storyWallRowUsernameView = R.id
            .storyWallRowUsernameView;

    /**
     * storyWallSearchResultNullView is separate from storyWallNullView; the SearchRow names that
     * follow have their own image, information, online, premium icon and username ids, distinct
     * from the storyWall Row ones.
     */
    public static final int storyWallSearchResultNullView = R.id.storyWallSearchResultNullView;

    public static final int storyWallSearchRowImageBaseView = R.id
            .storyWallSearchRowImageBaseView;

    public static final int storyWallSearchRowImageView = R.id.storyWallSearchRowImageView;

    public static final int storyWallSearchRowInformationView = R.id
            .storyWallSearchRowInformationView;

    public static final int storyWallSearchRowOnlineView = R.id.storyWallSearchRowOnlineView;

    public static final int storyWallSearchRowPremiumIconView = R
            .id.storyWallSearchRowPremiumIconView;

    public static final int storyWallSearchRowUsernameView = R.id
            .storyWallSearchRowUsernameView;

    public static final int storyWallSwipeRefleshView = R.id.storyWallSwipeRefleshView;

    public static final int stretch = R.id.stretch;

    public static final int tag_screen_reader_focusable = R.id
            .tag_screen_reader_focusable;

    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;

    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;

    public static final int triangle = R.id.triangle;

    /**
     * userDetail declares FollowButtonView and UnFollowButtonView as two separate ids rather than
     * one shared button id; it also has block, close, message and report buttons.
     */
    public static final int userDetailBlockButtonView = R.id.userDetailBlockButtonView;

    public static final int userDetailCloseButtonView = R.id.userDetailCloseButtonView;

    public static final int userDetailFollowButtonView = R.id.userDetailFollowButtonView;

    public static final int userDetailFollowerCountTextView = R
            .id.userDetailFollowerCountTextView;

    public static final int userDetailImageBaseView = R.id.userDetailImageBaseView;

    public static final int userDetailImageGalleryCountTextView = R
            .id.userDetailImageGalleryCountTextView;

    public static final int userDetailImageGalleryNullView = R
            .id.userDetailImageGalleryNullView;

    public static final int userDetailImageGalleryRecyclerView = R
            .id.userDetailImageGalleryRecyclerView;

    public static final int userDetailImageView = R.id.userDetailImageView;

    public static final int userDetailInfoTextView = R
            .id.userDetailInfoTextView;

    public static final int userDetailLikeCountTextView = R
            .id.userDetailLikeCountTextView;

    public static final int userDetailMessageButtonView = R.id
            .userDetailMessageButtonView;

    public static final int userDetailPullDonwBaseView = R.id.userDetailPullDonwBaseView;

    public static final int userDetailPullbackView = R.id.userDetailPullbackView;

    public static final int userDetailRegDateTextView = R
            .id.userDetailRegDateTextView;

    public static final int userDetailReportButtonView = R.id
            .userDetailReportButtonView;

    public static final int userDetailScrollView = R.id.userDetailScrollView;

    public static final int userDetailStatusIconView = R.id.userDetailStatusIconView;

    public static final int userDetailStatusTextView = R
            .id.userDetailStatusTextView;

    public static final int userDetailTypeIconView = R.id.userDetailTypeIconView;

    public static final int userDetailUnFollowButtonView = R.id
            .userDetailUnFollowButtonView;

    public static final int userDetailUsernameTextView = R.id
            .userDetailUsernameTextView;

    /**
     * vCircle and vDotsView carry a lower-case v prefix and are unrelated to circle, Circle or the
     * other circle names in the class.
     */
    public static final int vCircle = R.id.vCircle;

    public static final int vDotsView = R.id.vDotsView;

    /**
     * FadingCircle and Wave are declared here, apart from the thirteen other capitalised names
     * from ChasingDots to WanderingCubes near the end; none of those thirteen repeats either of
     * these two.
     */
    public static final int FadingCircle = R.id.FadingCircle;

    public static final int Wave = R.id.Wave;

    /**
     * accessibility_action_clickable_span is separate from the numbered custom actions after it
     * and from the tag_accessibility_ fields near the end of the class.
     */
    public static final int accessibility_action_clickable_span = R
            .id.accessibility_action_clickable_span;

    /**
     * The thirty-two custom actions, numbered 0 to 31, are declared in text order (0, 1, 10 to 19,
     * 2, 20 to 29, 3, 30, 31, 4 to 9), so a name's place in the list does not match its number.
     * Code that needs the id for number n must go by name: n = 12 is
     * accessibility_custom_action_12, declared fifth.
     */
    public static final int accessibility_custom_action_0 = R
            .id.accessibility_custom_action_0;

    public static final int accessibility_custom_action_1 = R
            .id.accessibility_custom_action_1;

    public static final int accessibility_custom_action_10 = R
            .id.accessibility_custom_action_10;

    public static final int accessibility_custom_action_11 = R
            .id.accessibility_custom_action_11;

    public static final int accessibility_custom_action_12 = R
            .id.accessibility_custom_action_12;

    public static final int accessibility_custom_action_13 = R
            .id.accessibility_custom_action_13;

    public static final int accessibility_custom_action_14 = R
            .id.accessibility_custom_action_14;

    public static final int accessibility_custom_action_15 = R
            .id.accessibility_custom_action_15;

    public static final int accessibility_custom_action_16 = R
            .id.accessibility_custom_action_16;

    public static final int accessibility_custom_action_17 = R
            .id.accessibility_custom_action_17;

    public static final int accessibility_custom_action_18 = R
            .id.accessibility_custom_action_18;

    public static final int accessibility_custom_action_19 = R
            .id.accessibility_custom_action_19;

    public static final int accessibility_custom_action_2 = R
            .id.accessibility_custom_action_2;

    public static final int accessibility_custom_action_20 = R
            .id.accessibility_custom_action_20;

    public static final int accessibility_custom_action_21 = R
            .id.accessibility_custom_action_21;

    public static final int accessibility_custom_action_22 = R
            .id.accessibility_custom_action_22;

    public static final int accessibility_custom_action_23 = R
            .id.accessibility_custom_action_23;

    public static final int accessibility_custom_action_24 = R
            .id.accessibility_custom_action_24;

    public static final int accessibility_custom_action_25 = R
            .id.accessibility_custom_action_25;

    public static final int accessibility_custom_action_26 = R
            .id.accessibility_custom_action_26;

    public static final int accessibility_custom_action_27 = R
            .id.accessibility_custom_action_27;

    public static final int accessibility_custom_action_28 = R
            .id.accessibility_custom_action_28;

    public static final int accessibility_custom_action_29 = R
            .id.accessibility_custom_action_29;

    public static final int accessibility_custom_action_3 = R
            .id.accessibility_custom_action_3;

    public static final int accessibility_custom_action_30 = R
            .id.accessibility_custom_action_30;

    public static final int accessibility_custom_action_31 = R
            .id.accessibility_custom_action_31;

    public static final int accessibility_custom_action_4 = R
            .id.accessibility_custom_action_4;

    public static final int accessibility_custom_action_5 = R
            .id.accessibility_custom_action_5;

    public static final int accessibility_custom_action_6 = R
            .id.accessibility_custom_action_6;

    public static final int accessibility_custom_action_7 = R
            .id.accessibility_custom_action_7;

    public static final int accessibility_custom_action_8 = R
            .id.accessibility_custom_action_8;

    public static final int accessibility_custom_action_9 = R
            .id.accessibility_custom_action_9;

    /**
     * action0 is unrelated to the action_ fields declared near the top; the action_bar names that
     * follow form their own run with context bar and menu divider names.
     */
    public static final int action0 = R.id.action0;

    public static final int action_bar = R.id.action_bar;

    public static final int action_bar_activity_content = R
            .id.action_bar_activity_content;

    public static final int action_bar_container = R.id.action_bar_container;

    public static final int action_bar_root = R.id.action_bar_root;

    public static final int action_bar_spinner = R.id.action_bar_spinner;

    public static final int action_bar_subtitle = R.id.action_bar_subtitle;

    public static final int action_bar_title = R.id.action_bar_title;

    public static final int action_context_bar = R.id.action_context_bar;

    public static final int action_menu_divider = R.id.action_menu_divider;

    public static final int adjust_height = R.id.adjust_height;

    public static final int adjust_width = R.id.adjust_width;

    public static final int all = R.id.all;

    public static final int barrier = R.id.barrier;

    public static final int baseline = R.id.baseline;

    public static final int beginning = R.id.beginning;

    public static final int bidirectional = R.id.bidirectional;

    public static final int chain = R.id.chain;

    public static final int checked = R.id.checked;

    /**
     * chip, chip1 to chip3 and chip_group sit together here, while zero_corner_chip is declared at
     * the end of the class.
     */
    public static final int chip = R.id.chip;

    public static final int chip1 = R.id.chip1;

    public static final int chip2 = R.id.chip2;

    public static final int chip3 = R.id.chip3;

    public static final int chip_group = R.id.chip_group;

    public static final int circle_center = R.id.circle_center;

    public static final int circle_square = R.id.circle_square;

    public static final int circular = R.id.circular;

    public static final int clip_horizontal = R.id.clip_horizontal;

    public static final int clip_vertical = R.id.clip_vertical;

    public static final int fill_horizontal = R.id.fill_horizontal;

    public static final int fill_vertical = R.id.fill_vertical;

    public static final int fit = R.id.fit;

    public static final int glide_custom_view_target_tag = R
            .id.glide_custom_view_target_tag;

    public static final int graph = R.id.graph;

    public static final int graph_wrap = R.id.graph_wrap;

    public static final int guideline = R.id.guideline;

    public static final int header_title = R.id.header_title;

    public static final int invisible = R.id.invisible;

    public static final int italic = R.id.italic;

    public static final int item_touch_helper_previous_elevation = R
            .id.item_touch_helper_previous_elevation;

    public static final int ivImage = R.id.ivImage;

    public static final int labeled = R.id.labeled;

    public static final int line1 = R.id.line1;

    public static final int line3 = R.id.line3;

    /**
     * The month_ names and the mtrl_calendar and mtrl_picker names that follow are separate runs;
     * an mtrl_ name is distinct from a month_ one even where the words after the prefix look
     * alike.
     */
    public static final int month_grid = R.id.month_grid;

    public static final int month_navigation_bar = R.id.month_navigation_bar;

    public static final int month_navigation_fragment_toggle = R
            .id.month_navigation_fragment_toggle;

    public static final int month_navigation_next = R.id.month_navigation_next;

    public static final int month_navigation_previous = R
            .id.month_navigation_previous;

    public static final int month_title = R.id.month_title;

    public static final int mtrl_calendar_day_selector_frame = R
            .id.mtrl_calendar_day_selector_frame;

    public static final int mtrl_calendar_days_of_week = R.id
            .mtrl_calendar_days_of_week;

    public static final int mtrl_calendar_frame = R.id.mtrl_calendar_frame;

    public static final int mtrl_calendar_main_pane = R.id.mtrl_calendar_main_pane;

    public static final int mtrl_calendar_months = R.id.mtrl_calendar_months;

    public static final int mtrl_calendar_selection_frame = R
            .id.mtrl_calendar_selection_frame;

    public static final int mtrl_calendar_text_input_frame = R.id
            .mtrl_calendar_text_input_frame;

    public static final int mtrl_calendar_year_selector_frame = R.id
            .mtrl_calendar_year_selector_frame;

    public static final int mtrl_card_checked_layer_id = R.id
            .mtrl_card_checked_layer_id;

    public static final int mtrl_child_content_container = R.id.mtrl_child_content_container;

    public static final int mtrl_internal_children_alpha_tag = R.id
            .mtrl_internal_children_alpha_tag;

    public static final int mtrl_motion_snapshot_view = R.id.mtrl_motion_snapshot_view;

    public static final int mtrl_picker_fullscreen = R.id.mtrl_picker_fullscreen;

    public static final int mtrl_picker_header = R.id.mtrl_picker_header;

    public static final int mtrl_picker_header_selection_text = R
            .id.mtrl_picker_header_selection_text;

    public static final int mtrl_picker_header_title_and_selection = R
            .id.mtrl_picker_header_title_and_selection;

    public static final int mtrl_picker_header_toggle = R.id.mtrl_picker_header_toggle;

    public static final int mtrl_picker_text_input_date = R.id.mtrl_picker_text_input_date;

    public static final int mtrl_picker_text_input_range_end = R
            .id.mtrl_picker_text_input_range_end;

    public static final int mtrl_picker_text_input_range_start = R
            .id.mtrl_picker_text_input_range_start;

    public static final int mtrl_picker_title_text = R.id.mtrl_picker_title_text;

    public static final int noScroll = R.id.noScroll;

    public static final int packed = R.id.packed;

    public static final int percent = R.id.percent;

    public static final int sawtooth = R.id.sawtooth;

    public static final int spherical_gl_surface_view = R
            .id.spherical_gl_surface_view;

    public static final int spread = R.id.spread;

    public static final int spread_inside = R.id.spread_inside;

    public static final int standard = R.id.standard;

    public static final int toggle = R.id.toggle;

    /**
     * textEnd and textTop sit here, while textStart is declared much earlier; the three are
     * independent copies, so their split placement has no effect.
     */
    public static final int textEnd = R.id.textEnd;

    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;

    public static final int textTop = R.id.textTop;

    /**
     * text_input_end_icon and text_input_start_icon have an underscore between text and input,
     * while the textinput_ fields below do not; they are different members, so the prefix must be
     * copied exactly.
     */
    public static final int text_input_end_icon = R.id.text_input_end_icon;

    public static final int text_input_start_icon = R.id.text_input_start_icon;

    public static final int textinput_counter = R.id.textinput_counter;

    public static final int textinput_error = R.id.textinput_error;

    public static final int textinput_helper_text = R.id.textinput_helper_text;

    public static final int textinput_placeholder = R.id.textinput_placeholder;

    public static final int textinput_prefix_text = R.id.textinput_prefix_text;

    public static final int textinput_suffix_text = R.id.textinput_suffix_text;

    public static final int unchecked = R.id.unchecked;

    public static final int uniform = R.id.uniform;

    public static final int unlabeled = R.id.unlabeled;

    public static final int video_decoder_gl_surface_view = R.id
            .video_decoder_gl_surface_view;

    public static final int view_offset_helper = R.id.view_offset_helper;

    /**
     * fit_image, fit, fitCenter, fitEnd, fitStart and fitToContents are six separate entries
     * spread through the class; the fill names, such as fill, fillCenter, fillEnd, fillStart,
     * fill_horizontal and fill_vertical, are likewise scattered.
     */
    public static final int fit_image = R.id.fit_image;

    public static final int parent = R.id.parent;

    public static final int pathRelative = R.id.pathRelative;

    public static final int exo_duration = R.id.exo_duration;

    public static final int exo_position = R.id.exo_position;

    public static final int exo_subtitles = R.id.exo_subtitles;

    public static final int exo_ad_overlay = R.id.exo_ad_overlay;

    public static final int selected = R.id.selected;

    /**
     * This capitalised run of thirteen names follows the same copy rule as the rest; Circle here
     * differs from the lower-case circle only in case, and each reads its own member.
     */
    public static final int ChasingDots = R.id.ChasingDots;

    public static final int Circle = R.id.Circle;

    public static final int CubeGrid = R.id.CubeGrid;

    public static final int DoubleBounce = R.id.DoubleBounce;

    public static final int FoldingCube = R.id.FoldingCube;

    public static final int MultiplePulse = R.id.MultiplePulse;

    public static final int MultiplePulseRing = R.id.MultiplePulseRing;

    public static final int Pulse = R.id.Pulse;

    public static final int PulseRing = R.id.PulseRing;

    public static final int RotatingCircle = R.id.RotatingCircle;

    public static final int RotatingPlane = R.id.RotatingPlane;

    public static final int ThreeBounce = R.id.ThreeBounce;

    public static final int WanderingCubes = R.id.WanderingCubes;

    public static final int back = R.id.back;

    public static final int cancel_button = R.id.cancel_button;

    public static final int center_horizontal = R.id.center_horizontal;

    public static final int center_vertical = R.id.center_vertical;

    public static final int container = R.id.container;

    public static final int cos = R.id.cos;

    public static final int defaultStrategy = R.id.defaultStrategy;

    public static final int deltaRelative = R.id.deltaRelative;

    public static final int design_bottom_sheet = R.id.design_bottom_sheet;

    public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;

    public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;

    public static final int design_menu_item_text = R.id.design_menu_item_text;

    public static final int design_navigation_view = R.id.design_navigation_view;

    public static final int dialog_button = R.id.dialog_button;

    public static final int dimensions = R.id.dimensions;

    public static final int direct = R.id.direct;

    public static final int disablePostScroll = R.id.disablePostScroll;

    public static final int disableScroll = R.id.disableScroll;

    /**
     * The six drag names, down, end, left, right, start and up, are separate ids with no shared
     * value or ordering imposed by this class.
     */
    public static final int dragDown = R.id.dragDown;

    public static final int dragEnd = R.id.dragEnd;

    public static final int dragLeft = R.id.dragLeft;

    public static final int dragRight = R.id.dragRight;

    public static final int dragStart = R.id.dragStart;

    public static final int dragUp = R.id.dragUp;

    public static final int exitUntilCollapsed = R.id.exitUntilCollapsed;

    public static final int exo_artwork = R.id.exo_artwork;

    public static final int exo_buffering = R.id.exo_buffering;

    public static final int exo_error_message = R.id.exo_error_message;

    public static final int exo_progress_placeholder = R.id.exo_progress_placeholder;

    public static final int exo_repeat_toggle = R.id.exo_repeat_toggle;

    public static final int exo_shuffle = R.id.exo_shuffle;

    public static final int exo_track_selection_view = R.id.exo_track_selection_view;

    public static final int exo_vr = R.id.exo_vr;

    public static final int fade = R.id.fade;

    public static final int fillCenter = R.id.fillCenter;

    public static final int fillEnd = R.id.fillEnd;

    public static final int fillStart = R.id.fillStart;

    public static final int fitCenter = R.id.fitCenter;

    public static final int fixed_height = R.id.fixed_height;

    public static final int fixed_width = R.id.fixed_width;

    public static final int floating = R.id.floating;

    public static final int front = R.id.front;

    public static final int ghost_view = R.id.ghost_view;

    public static final int ghost_view_holder = R.id.ghost_view_holder;

    public static final int groups = R.id.groups;

    public static final int hideable = R.id.hideable;

    public static final int homeAsUp = R.id.homeAsUp;

    public static final int honorRequest = R.id.honorRequest;

    public static final int icon_only = R.id.icon_only;

    public static final int ignoreRequest = R.id.ignoreRequest;

    public static final int incoming = R.id.incoming;

    public static final int inputExtractAccessories = R.id.inputExtractAccessories;

    public static final int inputExtractAction = R.id.inputExtractAction;

    public static final int jumpToEnd = R.id.jumpToEnd;

    public static final int jumpToStart = R.id.jumpToStart;

    public static final int largeLabel = R.id.largeLabel;

    public static final int left = R.id.left;

    public static final int light = R.id.light;

    public static final int masked = R.id.masked;

    /**
     * The material_ names cover clock, hour, minute, label, time picker and value index entries;
     * material_hour_text_input and material_hour_tv are two ids, as are the minute pair.
     */
    public static final int material_clock_display = R.id.material_clock_display;

    public static final int material_clock_face = R.id.material_clock_face;

    public static final int material_clock_hand = R.id.material_clock_hand;

    public static final int material_clock_period_am_button = R.id.material_clock_period_am_button;

    public static final int material_clock_period_pm_button = R.id.material_clock_period_pm_button;

    public static final int material_clock_period_toggle = R.id.material_clock_period_toggle;

    public static final int material_hour_text_input = R.id.material_hour_text_input;

    public static final int material_hour_tv = R.id.material_hour_tv;

    public static final int material_label = R.id.material_label;

    public static final int material_minute_text_input = R.id.material_minute_text_input;

    public static final int material_minute_tv = R.id.material_minute_tv;

    public static final int material_textinput_timepicker = R.id.material_textinput_timepicker;

    public static final int material_timepicker_cancel_button = R.id.material_timepicker_cancel_button;

    public static final int material_timepicker_container = R.id.material_timepicker_container;

    public static final int material_timepicker_edit_text = R.id.material_timepicker_edit_text;

    public static final int material_timepicker_mode_button = R.id.material_timepicker_mode_button;

    public static final int material_timepicker_ok_button = R.id.material_timepicker_ok_button;

    public static final int material_timepicker_view = R.id.material_timepicker_view;

    public static final int material_value_index = R.id.material_value_index;

    public static final int mixed = R.id.mixed;

    public static final int motion_base = R.id.motion_base;

    public static final int nonExistent = R.id.nonExistent;

    /**
     * notification_background, notification_main_column and notification_main_column_container are
     * three ids; the last two differ only by the container suffix.
     */
    public static final int notification_background = R.id.notification_background;

    public static final int notification_main_column = R.id.notification_main_column;

    public static final int notification_main_column_container = R.id.notification_main_column_container;

    public static final int off = R.id.off;

    public static final int on = R.id.on;

    public static final int one = R.id.one;

    public static final int outgoing = R.id.outgoing;

    public static final int outline = R.id.outline;

    public static final int parallax = R.id.parallax;

    public static final int password_toggle = R.id.password_toggle;

    public static final int path = R.id.path;

    public static final int postLayout = R.id.postLayout;

    public static final int row_index_key = R.id.row_index_key;

    public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;

    public static final int save_overlay_view = R.id.save_overlay_view;

    public static final int selection_type = R.id.selection_type;

    public static final int sin = R.id.sin;

    public static final int skipCollapsed = R.id.skipCollapsed;

    public static final int slide = R.id.slide;

    public static final int smallLabel = R.id.smallLabel;

    public static final int snackbar_action = R.id.snackbar_action;

    public static final int snackbar_text = R.id.snackbar_text;

    public static final int snap = R.id.snap;

    public static final int snapMargins = R.id.snapMargins;

    public static final int spacer = R.id.spacer;

    public static final int startHorizontal = R.id.startHorizontal;

    public static final int startVertical = R.id.startVertical;

    public static final int staticLayout = R.id.staticLayout;

    public static final int staticPostLayout = R.id.staticPostLayout;

    public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;

    public static final int submenuarrow = R.id.submenuarrow;

    public static final int surface_view = R.id.surface_view;

    public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;

    public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;

    public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;

    public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;

    /**
     * The four test_ names pair checkbox and radiobutton with android and app button tint; this
     * class only copies their values, like every other entry.
     */
    public static final int test_checkbox_android_button_tint = R.id.test_checkbox_android_button_tint;

    public static final int test_checkbox_app_button_tint = R.id.test_checkbox_app_button_tint;

    public static final int test_radiobutton_android_button_tint = R.id.test_radiobutton_android_button_tint;

    public static final int test_radiobutton_app_button_tint = R.id.test_radiobutton_app_button_tint;

    public static final int texture_view = R.id.texture_view;

    /**
     * The transition_ names are separate from transitionToEnd and transitionToStart declared
     * earlier; the underscore and camel-case forms read different R.id members.
     */
    public static final int transition_current_scene = R.id.transition_current_scene;

    public static final int transition_layout_save = R.id.transition_layout_save;

    public static final int transition_position = R.id.transition_position;

    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;

    public static final int transition_transform = R.id.transition_transform;

    public static final int video = R.id.video;

    public static final int when_playing = R.id.when_playing;

    public static final int wide = R.id.wide;

    public static final int withText = R.id.withText;

    /**
     * zero_corner_chip belongs by name to the chip names declared earlier, but it is a separate
     * entry, and its position at the end has no effect on its value.
     */
    public static final int zero_corner_chip = R.id.zero_corner_chip;

    public static final int zoom = R.id.zoom;

}
