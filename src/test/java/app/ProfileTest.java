/*
 * Runs the app's main activity under Robolectric against a live backend to check the profile tab,
 * user detail, follow list, block list, store and premium-time rules. Each test creates server
 * accounts with account(), which records every account's name and numeric id in static maps keyed
 * by sign-in code. Data is seeded with post() and multipart() before start() stores the code in
 * shared preferences and launches the activity. Because replies arrive on other threads,
 * assertions go through waitFor(), which advances the main looper and sleeps between polls.
 * system() rereads the account's server-side data to confirm what actually changed there.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.AppMain;
import com.eltenia.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.billing.StoreFragment;
import app.follower.FollowerFragment;
import app.ui.userdetail.UserDetailFragment;
import com.eltenia.android.Background.Enums.CameraCropEnum;
import com.eltenia.android.Background.Enums.PreferencesEnum;
import com.eltenia.android.Foreground.CameraPack.CameraPackMain;
import app.config.AppUtils;
import app.socket.ChatSocket;
import app.state.AppState;
import server.Token;

/** The profile tab, user detail, follow list, block list, edit and store, through AppMain. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set by start() or signIn() and handed to TestBackend.leave after each test.
     */
    private AppMain app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Granted up front so the app's permission checks for camera and media pass without a
        // prompt interrupting the flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // AppState's lists are static and outlive each activity, so they are replaced before every
        // test; otherwise blocks, follows and seen stories from earlier tests would leak into
        // later assertions.
        AppState.images = new ArrayList<>();
        AppState.blockIds = new ArrayList<>();
        AppState.followedUserIds = new ArrayList<>();
        AppState.seenIds = new ArrayList<>();
        AppState.info = "";
    }

    @org.junit.After
    public void tearDown() {
        TestBackend.leave(app);
    }

    // ---- jobs ----

    @Test
    public void profileShowsNameAndCountsAndEditInfoShowsNewText() throws Exception {
        // signIn registers through the app's own register screen, so the new account has no
        // followers and no gallery images, hence the two zeros.
        String name = signIn();
        assertEquals(name, text(R.id.profileUsernameTextView));
        assertEquals("0", text(R.id.profileFollowerCountTextView));
        assertEquals("0", text(R.id.profileImageGalleryCountTextView));

        // Saving must both put the new text on the profile and close the editor; the last wait
        // checks that the editor's field has left the hierarchy.
        click(R.id.profileEditButtonView);
        assertTrue(waitFor(() -> app.findViewById(R.id.editMainEditTextView) != null));
        ((EditText) app.findViewById(R.id.editMainEditTextView)).setText("hello there");
        click(R.id.editMainUpdateButtonView);
        assertTrue(waitFor(() -> "hello there".equals(text(R.id.profileInfoTextView))));
        assertTrue(waitFor(() -> app.findViewById(R.id.editMainEditTextView) == null));
    }

    @Test
    public void profileTabShowsTheAccountAndThePremiumIconWhilePremiumLasts() throws Exception {
        // Info text and one gallery image are set on the server before launch, so the profile must
        // show values it loads itself rather than ones the app just wrote.
        String code = account("Pt");
        post("AppProfile/updateInformation", code, "\"data\":\"about%20me\"");
        upload(code);
        start(code);
        assertEquals(getString(R.string.registered_text) + " " + AppState.registeredDate, text(R.id.profileRegDateTextView));
        assertFalse(AppState.registeredDate.isEmpty());
        assertEquals("0", text(R.id.profileLikeCountTextView));
        assertEquals("about me", text(R.id.profileInfoTextView));
        assertEquals("1", text(R.id.profileImageGalleryCountTextView));
        assertFalse(visible(R.id.profilePremiumStatusIconView));

        // Setting premiumUntil 60 seconds past currentTime shows the icon, and setting it equal to
        // currentTime hides it again with no other action, so the view keeps rereading these two
        // fields while it is shown.
        AppState.premiumUntil = AppState.currentTime + 60;
        assertTrue(waitFor(() -> visible(R.id.profilePremiumStatusIconView)));
        AppState.premiumUntil = AppState.currentTime;
        assertTrue(waitFor(() -> !visible(R.id.profilePremiumStatusIconView)));
    }

    @Test
    public void profilePictureFromTheSquareCameraUploadsWithANewSignatureAndClearsTheCache() throws Exception {
        String code = account("Pp");
        start(code);
        click(R.id.profileImageButtonView);
        // 850 is the request code camera() expects the profile picture button to start the camera
        // with.
        camera(850);
        // Done once userImage is nonzero and equals the image value the server now reports; the
        // shot file must be deleted and the loader hidden afterwards.
        assertTrue(waitFor(() -> AppState.userImage != 0 && system(code).get("image").getAsShort() == AppState.userImage));
        assertFalse(new File(app.getFilesDir(), "BaseMedia/shot.jpg").exists());
        assertFalse(visible(R.id.mainLoader));

        // A refused upload: popup, the signature stays.
        short before = AppState.userImage;
        // With authCode blanked, the retry must fail with the error popup, still delete the shot
        // file and leave userImage as it was.
        AppState.authCode = "";
        click(R.id.profileImageButtonView);
        camera(850);
        assertTrue(waitFor(() -> getString(R.string.later_error_text).equals(TestBackend.lastPopup())));
        assertEquals(before, AppState.userImage);
        assertFalse(new File(app.getFilesDir(), "BaseMedia/shot.jpg").exists());
    }

    @Test
    public void galleryAddsFromTheCameraOpensTheViewerAndDeletesOnLongPress() throws Exception {
        String code = account("Pg");
        start(code);
        RecyclerView grid = app.findViewById(R.id.profileImageGalleryRecyclerView);
        // A RecyclerView with no window gets no size here, so it is measured and laid out by hand
        // before its children can be read.
        layout(grid);
        // While the gallery is empty, child 0 is the cell carrying the add icon.
        grid.getChildAt(0).findViewById(R.id.imageGalleryAddIconView).performClick();
        camera(851);
        assertTrue(waitFor(() -> "1".equals(text(R.id.profileImageGalleryCountTextView))));
        // AppState.images holds one more entry than the gallery count, going from 1 to 2 with the
        // upload and back to 1 after the delete. Its first entry matches the server's image_list,
        // so the new image goes in front.
        assertEquals(2, AppState.images.size());
        assertEquals(AppState.images.get(0), system(code).get("image_list").getAsString());

        layout(grid);
        // After the upload, child 0 is the new image, and a tap on it opens the image viewer.
        grid.getChildAt(0).findViewById(R.id.imageGalleryMediaView).performClick();
        assertNotNull(waitForFragment(app.imageviewer.ImageViewerFragment.class));
        back();

        layout(grid);
        grid.getChildAt(0).findViewById(R.id.imageGalleryMediaView).performLongClick();
        // The long press needs some looper time to show its confirmation dialog before confirm()
        // looks for it.
        idle(400);
        confirm();
        assertTrue(waitFor(() -> "0".equals(text(R.id.profileImageGalleryCountTextView))));
        assertEquals("", system(code).get("image_list").getAsString());
        assertEquals(1, AppState.images.size());
    }

    @Test
    public void shareSendsTheProfileLinkAndUnchangedInfoJustCloses() throws Exception {
        String code = account("Ps");
        start(code);
        click(R.id.profileShareButtonView);
        // getNextStartedActivity pops the chooser the share button started; the send intent itself
        // travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the share base URL with the username appended directly.
        assertEquals(AppUtils.INSTANCE.getShareUrl() + AppState.username, send.getStringExtra(Intent.EXTRA_TEXT));

        // The server's text changed behind the app: an unchanged edit sends nothing.
        post("AppProfile/updateInformation", code, "\"data\":\"elsewhere\"");
        click(R.id.profileEditButtonView);
        click(R.id.editMainUpdateButtonView);
        assertTrue(waitFor(() -> app.findViewById(R.id.editMainEditTextView) == null));
        // After the editor closes, a short idle gives any stray request time to land before the
        // check that the server still holds the text set behind the app's back.
        idle(300);
        assertEquals("elsewhere", system(code).get("info").getAsString());
    }

    // ---- user detail

    @Test
    public void userDetailShowsTheUserAndItsGalleryOnce() throws Exception {
        String other = account("Ud");
        post("AppProfile/updateInformation", other, "\"data\":\"hi%20all\"");
        upload(other);
        String fan = account("Uf");
        // A second account follows the shown user so the follower count reads 1. A third account
        // does the viewing, so the viewer is not that follower and still sees the follow button.
        post("AppFollower/setFollow", fan, "\"target_id\":" + IDS.get(other));
        start(account("Um"));
        UserDetailFragment detail = showUserDetail(IDS.get(other), NAMES.get(other));
        assertEquals(NAMES.get(other), text(R.id.userDetailUsernameTextView));
        assertEquals("1", text(R.id.userDetailFollowerCountTextView));
        assertEquals("1", text(R.id.userDetailImageGalleryCountTextView));
        assertEquals("hi all", text(R.id.userDetailInfoTextView));
        // The exact date comes from the server, so only the label and the leading 20 of the year
        // are checked.
        assertTrue(text(R.id.userDetailRegDateTextView).startsWith(getString(R.string.registered_text) + " 20"));
        // Another user's status is not the online text; compare
        // aBlockTheServerRefusesIsNotRecorded, where viewing oneself shows it.
        assertFalse(getString(R.string.online_text).equals(text(R.id.userDetailStatusTextView)));
        assertTrue(visible(R.id.userDetailFollowButtonView));

        // The screen rebuilt (e.g. back from another screen) lists the gallery once.
        app.getSupportFragmentManager().beginTransaction().detach(detail).commitNow();
        app.getSupportFragmentManager().beginTransaction().attach(detail).commitNow();
        assertTrue(waitFor(() -> detail.canInteract && "1".equals(text(R.id.userDetailImageGalleryCountTextView))));
        // The extra idle gives a duplicate load time to arrive before imageNames and the grid are
        // counted.
        idle(400);
        assertEquals(1, detail.imageNames.size());
        RecyclerView grid = app.findViewById(R.id.userDetailImageGalleryRecyclerView);
        layout(grid);
        // Another user's gallery has one image and no add cell, so the grid shows exactly one
        // child.
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.imageGalleryMediaView).performClick();
        assertNotNull(waitForFragment(app.imageviewer.ImageViewerFragment.class));
        back();
        click(R.id.userDetailCloseButtonView);
        assertTrue(waitFor(() -> detail.getView() == null));
    }

    @Test
    public void userDetailFollowsAndUnfollows() throws Exception {
        String other = account("Uo");
        int id = IDS.get(other);
        String me = account("Ua");
        start(me);
        showUserDetail(id, NAMES.get(other));

        click(R.id.userDetailFollowButtonView);
        assertTrue(waitFor(() -> visible(R.id.userDetailUnFollowButtonView) && !visible(R.id.userDetailFollowButtonView)));
        assertEquals("1", text(R.id.userDetailFollowerCountTextView));
        // Following updates several places that must agree: the button swap, the follower count,
        // AppState's followed ids, and the server's followed_list, which holds the id as text.
        assertTrue(AppState.isFollowing(id));
        assertEquals(String.valueOf(id), system(me).get("followed_list").getAsString());

        click(R.id.userDetailUnFollowButtonView);
        assertTrue(waitFor(() -> visible(R.id.userDetailFollowButtonView)));
        assertEquals("0", text(R.id.userDetailFollowerCountTextView));
        assertFalse(AppState.isFollowing(id));
        // Unfollowing the only followed user leaves the server's list as an empty string.
        assertEquals("", system(me).get("followed_list").getAsString());
    }

    @Test
    public void userDetailBlocksReportsAndOpensTheConversation() throws Exception {
        String other = account("Ub");
        int id = IDS.get(other);
        String me = account("Uc");
        start(me);
        showUserDetail(id, NAMES.get(other));

        click(R.id.userDetailMessageButtonView);
        // The message button opens the conversation screen; after going back, the detail is opened
        // again so its report and block buttons can be used.
        assertNotNull(waitForFragment(app.messagedetail.MessageDetailFragment.class));
        back();
        assertTrue(waitFor(() -> fragment(app.messagedetail.MessageDetailFragment.class) == null));
        showUserDetail(id, NAMES.get(other));

        click(R.id.userDetailReportButtonView);
        confirm();
        // Report and block each ask for confirmation first, and success shows up only as a popup
        // whose text is compared.
        assertTrue(waitFor(() -> getString(R.string.user_detail_report_success_text).equals(TestBackend.lastPopup())));

        click(R.id.userDetailBlockButtonView);
        confirm();
        assertTrue(waitFor(() -> getString(R.string.block_success_text).equals(TestBackend.lastPopup())));
        assertTrue(AppState.blockIds.contains(id));
        // A successful block lands in AppState.blockIds and in the server's block_list, as the id
        // in text form.
        assertEquals(String.valueOf(id), system(me).get("block_list").getAsString());
        assertTrue(waitFor(() -> fragment(UserDetailFragment.class) == null)); // AppMain.onBlockUser clears the screens
    }

    @Test
    public void aBlockTheServerRefusesIsNotRecorded() throws Exception {
        String me = account("Ur");
        start(me);
        // The server refuses to block the user itself.
        showUserDetail(AppState.userId, AppState.username);
        // Viewing one's own detail shows the online status text, unlike the other users' screens
        // above.
        assertEquals(getString(R.string.online_text), text(R.id.userDetailStatusTextView));
        click(R.id.userDetailBlockButtonView);
        confirm();
        assertTrue(waitFor(() -> getString(R.string.later_error_text).equals(TestBackend.lastPopup())));
        // The refused block leaves blockIds unchanged, so the id is added only after the server
        // accepts.
        assertFalse(AppState.blockIds.contains(AppState.userId));
    }

    @Test
    public void userDetailAvatarWithALiveStoryOpensTheViewerAndItsLikeComesBack() throws Exception {
        String other = account("Us");
        story(other);
        start(account("Ut"));
        // Waits until the story wall has loaded this user's story, because the later like check
        // reads that wall entry.
        assertTrue(waitFor(() -> wallStory(IDS.get(other)) != null));
        showUserDetail(IDS.get(other), NAMES.get(other));
        click(R.id.userDetailImageBaseView);
        assertNotNull(waitForFragment(app.story.shower.StoryShowerFragment.class));
        // Opening the story from the avatar marks the user as seen.
        assertTrue(AppState.isSeen(IDS.get(other)));
        click(R.id.storyShowerItemLikeButtonView);
        assertTrue(waitFor(() -> "1".equals(text(R.id.userDetailLikeCountTextView))));
        // The like made in the viewer shows both in the detail's like count and in the wall model
        // for that user.
        assertEquals(1, wallStory(IDS.get(other)).getModStoryLikeCount());
    }

    @Test
    public void userDetailAvatarWithAnEndedStoryOpensNothing() throws Exception {
        String other = account("Ue");
        story(other);
        start(account("Uu"));
        UserDetailFragment detail = showUserDetail(IDS.get(other), NAMES.get(other));
        AppState.currentTime = detail.userDetail.getModStoryDateTimeStamp(); // the clock reached the story's end
        click(R.id.userDetailImageBaseView);
        // With currentTime equal to that timestamp, the tap already opens no viewer, so reaching
        // the value counts as ended.
        idle(300);
        assertNull(fragment(app.story.shower.StoryShowerFragment.class));
    }

    @Test
    public void aStorysAvatarOpensTheUserDetailInPlaceOfTheViewer() throws Exception {
        String other = account("Uv");
        story(other);
        start(account("Uw"));
        assertTrue(waitFor(() -> row(R.id.storyWallRecyclerView, R.id.storyWallRowUsernameView, NAMES.get(other)) != null));
        // Tapping a story wall row opens the story viewer for that user.
        row(R.id.storyWallRecyclerView, R.id.storyWallRowUsernameView, NAMES.get(other)).performClick();
        app.story.shower.StoryShowerFragment shower = waitForFragment(app.story.shower.StoryShowerFragment.class);
        click(R.id.storyShowerItemUserImageBaseView);
        UserDetailFragment detail = waitForFragment(UserDetailFragment.class);
        assertEquals(IDS.get(other).intValue(), detail.userId);
        // The viewer's view is destroyed once the detail can be used, so the detail replaces the
        // viewer instead of stacking over it.
        assertTrue(waitFor(() -> shower.getView() == null && detail.canInteract));
        // The avatar border is the enabled corner drawable, the same one the follow list uses for
        // a live story.
        assertEquals(R.drawable.image_corner_enabled, shadowOf(((ImageView) app.findViewById(R.id.userDetailImageView)).getBackground()).getCreatedFromResId());
    }

    @Test
    public void leavingTheUserDetailBeforeTheReportOrBlockAnswersLeavesTheAppRunning() throws Exception {
        String other = account("Ul");
        int id = IDS.get(other);
        String me = account("Uk");
        start(me);
        // A paused executor queues AsyncTask work instead of running it, so the request can be
        // released only after the fragment has lost its context.
        org.robolectric.android.util.concurrent.PausedExecutorService held = new org.robolectric.android.util.concurrent.PausedExecutorService();
        // Report and block go through the same leave-early steps, one after the other, in a single
        // loop.
        for (int button : new int[]{R.id.userDetailReportButtonView, R.id.userDetailBlockButtonView}) {
            UserDetailFragment detail = showUserDetail(id, NAMES.get(other));
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held); // the request waits until the user has left
            click(button);
            confirm();
            idle(100);
            app.onBackPressed();
            // getContext() becomes null once the fragment is detached from the activity, so the
            // reply can now only reach a dead screen.
            assertTrue(waitFor(() -> detail.getContext() == null));
            // The default executor is restored before the held work runs, so later requests are
            // not queued again.
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
            // The held request now finishes after the screen is gone; the app must survive its
            // reply and must not leave the loader showing.
            held.runAll();
            idle(300);
            assertFalse(visible(R.id.mainLoader));
        }
        // The block still reached the server, and its success still updated blockIds even though
        // the screen had closed.
        assertTrue(AppState.blockIds.contains(id));
        assertEquals(String.valueOf(id), system(me).get("block_list").getAsString());
    }

    // ---- follow list

    @Test
    public void followListOpensTheUserOrTheStoryAndLongPressUnfollows() throws Exception {
        String plain = account("Fa");
        String teller = account("Fb");
        story(teller);
        String me = account("Fc");
        // The follows are made on the server before start, so the list loads them when it opens.
        post("AppFollower/setFollow", me, "\"target_id\":" + IDS.get(plain));
        post("AppFollower/setFollow", me, "\"target_id\":" + IDS.get(teller));
        start(me);
        FollowerFragment list = openFollowList();
        assertTrue(waitFor(() -> row(R.id.followerRecyclerView, R.id.followerRowUsernameView, NAMES.get(teller)) != null));
        View storyRow = row(R.id.followerRecyclerView, R.id.followerRowUsernameView, NAMES.get(teller));
        // A row whose user has a live, unseen story opens the story viewer; the second tap on the
        // same row, after the story was seen, opens the user detail instead.
        storyRow.performClick();
        assertNotNull(waitForFragment(app.story.shower.StoryShowerFragment.class));
        assertTrue(AppState.isSeen(IDS.get(teller)));
        back();
        row(R.id.followerRecyclerView, R.id.followerRowUsernameView, NAMES.get(teller)).performClick();
        assertNotNull(waitForFragment(UserDetailFragment.class));
        back();

        assertTrue(AppState.isFollowing(IDS.get(plain)));
        // A long press then a confirmation unfollows the user; the row must disappear and the
        // change must reach both AppState and the server.
        row(R.id.followerRecyclerView, R.id.followerRowUsernameView, NAMES.get(plain)).performLongClick();
        confirm();
        assertTrue(waitFor(() -> row(R.id.followerRecyclerView, R.id.followerRowUsernameView, NAMES.get(plain)) == null));
        assertFalse(AppState.isFollowing(IDS.get(plain)));
        // Only the story teller remains, on the server's followed_list and in the adapter.
        assertEquals(String.valueOf(IDS.get(teller)), system(me).get("followed_list").getAsString());
        assertEquals(1, FollowerFragment.adapterOf(list).followers.size());
    }

    @Test
    public void followListRingFollowsTheClockInSeconds() throws Exception {
        String teller = account("Fr");
        story(teller);
        String me = account("Fs");
        post("AppFollower/setFollow", me, "\"target_id\":" + IDS.get(teller));
        start(me);
        openFollowList();
        String name = NAMES.get(teller);
        assertTrue(waitFor(() -> row(R.id.followerRecyclerView, R.id.followerRowUsernameView, name) != null));
        ImageView avatar = row(R.id.followerRecyclerView, R.id.followerRowUsernameView, name).findViewById(R.id.followerRowImageView);
        // While the story is live, the avatar border is the enabled corner drawable.
        assertEquals(R.drawable.image_corner_enabled, shadowOf(avatar.getBackground()).getCreatedFromResId());

        AppState.currentTime += STORY_LIFE + 1; // the story has ended by the clock
        RecyclerView rv = app.findViewById(R.id.followerRecyclerView);
        // Rebinding the rows makes them recompute the border against the moved clock; a manual
        // layout is needed because nothing lays the list out here.
        rv.getAdapter().notifyDataSetChanged();
        layout(rv);
        avatar = row(R.id.followerRecyclerView, R.id.followerRowUsernameView, name).findViewById(R.id.followerRowImageView);
        assertEquals(R.drawable.image_corner_disabled, shadowOf(avatar.getBackground()).getCreatedFromResId());
        // With the story ended, a tap on the row opens the user detail instead of the viewer.
        row(R.id.followerRecyclerView, R.id.followerRowUsernameView, name).performClick();
        assertNotNull(waitForFragment(UserDetailFragment.class));
    }

    @Test
    public void followListLoadsTheNextPageOnlyAfterAFullPage() throws Exception {
        String me = account("Fp");
        // Following pageSize + 1 users fills the first page exactly, so the last user can only
        // come from a second request.
        for (int i = 0; i < AppUtils.INSTANCE.getPageSize() + 1; i++) {
            post("AppFollower/setFollow", me, "\"target_id\":" + IDS.get(account("Fq")));
        }
        start(me);
        FollowerFragment list = openFollowList();
        // The first load stops at exactly one page.
        assertTrue(waitFor(() -> FollowerFragment.adapterOf(list).followers.size() == AppUtils.INSTANCE.getPageSize()));
        RecyclerView rv = app.findViewById(R.id.followerRecyclerView);
        layout(rv);
        // Scrolling to the last loaded row, laying out again, then nudging 10 pixels further
        // triggers the list's load-more check.
        rv.scrollToPosition(AppUtils.INSTANCE.getPageSize() - 1);
        layout(rv);
        rv.scrollBy(0, 10);
        assertTrue(waitFor(() -> FollowerFragment.adapterOf(list).followers.size() == AppUtils.INSTANCE.getPageSize() + 1));
    }

    // ---- block list

    @Test
    public void blockListShowsNamesOrRandomNamesAndUnblocks() throws Exception {
        String seen = account("Ba");
        String hidden = account("Bb");
        String me = account("Bc");
        // With is_visible 1, a blocked user is listed by real name. With is_visible 0, the row
        // shows rnd_name instead, so the hidden user's real name must not appear anywhere.
        post("AppBlock/setBlock", me, "\"target_id\":" + IDS.get(seen) + ",\"rnd_name\":\"\",\"is_visible\":1");
        post("AppBlock/setBlock", me, "\"target_id\":" + IDS.get(hidden) + ",\"rnd_name\":\"Ghost\",\"is_visible\":0");
        start(me);
        click(R.id.profileSettingButtonView);
        click(R.id.settingBlockButtonView);
        assertTrue(waitFor(() -> row(R.id.blockRecyclerView, R.id.blockRowUsernameView, NAMES.get(seen)) != null));
        assertNotNull(row(R.id.blockRecyclerView, R.id.blockRowUsernameView, "Ghost"));
        assertNull(row(R.id.blockRecyclerView, R.id.blockRowUsernameView, NAMES.get(hidden)));
        assertFalse(visible(R.id.blockNullView));

        row(R.id.blockRecyclerView, R.id.blockRowUsernameView, NAMES.get(seen)).findViewById(R.id.blockRowDeleteButtonView).performClick();
        confirm();
        assertTrue(waitFor(() -> row(R.id.blockRecyclerView, R.id.blockRowUsernameView, NAMES.get(seen)) == null));
        assertFalse(AppState.blockIds.contains(IDS.get(seen)));
        // After one unblock, the server's block_list holds only the hidden user's id.
        assertEquals(String.valueOf(IDS.get(hidden)), system(me).get("block_list").getAsString());

        row(R.id.blockRecyclerView, R.id.blockRowUsernameView, "Ghost").findViewById(R.id.blockRowDeleteButtonView).performClick();
        confirm();
        // The empty-list placeholder appears once the last row is removed, and the server's list
        // becomes an empty string.
        assertTrue(waitFor(() -> visible(R.id.blockNullView)));
        assertEquals("", system(me).get("block_list").getAsString());
    }

    @Test
    public void blockListLoadsTheNextPageAndNoticesOnlyTheNewRows() throws Exception {
        String me = account("Bp");
        for (int i = 0; i < AppUtils.INSTANCE.getPageSize() + 1; i++) {
            // pageSize + 1 blocks, so exactly one row must arrive with the second page.
            post("AppBlock/setBlock", me, "\"target_id\":" + IDS.get(account("Bq")) + ",\"rnd_name\":\"\",\"is_visible\":1");
        }
        start(me);
        click(R.id.profileSettingButtonView);
        click(R.id.settingBlockButtonView);
        app.block.BlockFragment list = waitForFragment(app.block.BlockFragment.class);
        assertTrue(waitFor(() -> list.adapter.blocks.size() == AppUtils.INSTANCE.getPageSize()));
        List<int[]> inserted = new ArrayList<>();
        // Every insert notification is recorded, so the test can require that page two produces
        // one range starting at pageSize with length 1, rather than a full refresh or repeated
        // inserts.
        list.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(new int[]{start, count});
            }
        });
        RecyclerView rv = app.findViewById(R.id.blockRecyclerView);
        layout(rv);
        rv.scrollToPosition(AppUtils.INSTANCE.getPageSize() - 1);
        layout(rv);
        rv.scrollBy(0, 10);
        // Waits for both the new size and the notification, since the data and the observer call
        // can arrive in separate looper turns.
        assertTrue(waitFor(() -> list.adapter.blocks.size() == AppUtils.INSTANCE.getPageSize() + 1 && !inserted.isEmpty()));
        assertEquals(1, inserted.size());
        assertEquals(AppUtils.INSTANCE.getPageSize(), inserted.get(0)[0]);
        assertEquals(1, inserted.get(0)[1]);
    }

    @Test
    public void blockListDeletesTwoRowsConfirmedBeforeTheFirstReply() throws Exception {
        String me = account("Bd");
        post("AppBlock/setBlock", me, "\"target_id\":" + IDS.get(account("Be")) + ",\"rnd_name\":\"\",\"is_visible\":1");
        post("AppBlock/setBlock", me, "\"target_id\":" + IDS.get(account("Bf")) + ",\"rnd_name\":\"\",\"is_visible\":1");
        start(me);
        click(R.id.profileSettingButtonView);
        click(R.id.settingBlockButtonView);
        app.block.BlockFragment list = waitForFragment(app.block.BlockFragment.class);
        // Waits until both rows are laid out, not only loaded, because the clicks below need the
        // second row's delete button.
        assertTrue(waitFor(() -> list.adapter.blocks.size() == 2 && row(R.id.blockRecyclerView, R.id.blockRowUsernameView, list.adapter.blocks.get(1).getModUsername()) != null));
        String first = list.adapter.blocks.get(0).getModUsername();
        String second = list.adapter.blocks.get(1).getModUsername();

        // the second row is confirmed before the reply for the first arrives
        row(R.id.blockRecyclerView, R.id.blockRowUsernameView, first).findViewById(R.id.blockRowDeleteButtonView).performClick();
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second delete is tapped and confirmed with no idling after the first, so both
        // requests are pending before either reply and the adapter must still remove the right
        // rows.
        row(R.id.blockRecyclerView, R.id.blockRowUsernameView, second).findViewById(R.id.blockRowDeleteButtonView).performClick();
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> visible(R.id.blockNullView)));
        // Both deletions must end up applied everywhere: the adapter is empty and the server's
        // list is blank.
        assertTrue(list.adapter.blocks.isEmpty());
        assertEquals("", system(me).get("block_list").getAsString());
    }

    // ---- store

    @Test
    public void storeFromTheFilterGateIsUnpaidAndAPurchaseAttemptEndsInThePopup() throws Exception {
        start(account("Sa"));
        // With no premium time, choosing a filter and pressing done leads to the store.
        AppState.premiumUntil = 0;
        app.story.execute.StoryWallFragment wall = waitForFragment(app.story.execute.StoryWallFragment.class);
        wall.getView().findViewById(R.id.storyWallFilterButtonView).performClick();
        click(R.id.filterMaleButtonView);
        click(R.id.filterDoneButtonView);
        StoreFragment store = waitForFragment(StoreFragment.class);
        // The store reports itself not ready here, so prices are blank and the purchase button is
        // marked not clickable.
        assertFalse(app.getStoreStatus());
        assertEquals("", text(R.id.storeProduct0PriceView));
        assertFalse(app.findViewById(R.id.storePurchaseButtonView).isClickable());

        click(R.id.storeProduct2ButtonView);
        assertEquals(2, store.getSelectedProduct());
        // performClick runs the click listener even on a view marked not clickable, which drives
        // the purchase failure path through to the popup.
        app.findViewById(R.id.storePurchaseButtonView).performClick();
        assertTrue(waitFor(() -> getString(R.string.later_error_text).equals(TestBackend.lastPopup())));
        assertFalse(visible(R.id.mainLoader));
        assertEquals(0, AppState.premiumUntil);
    }

    @Test
    public void storeFromTheOwnStoryPanelAdvancesItsPagesEvery1500msAndPausesWhileTouched() throws Exception {
        String me = account("Sp");
        story(me);
        start(me);
        // The own-story panel's store button.
        assertTrue(waitFor(() -> app.findViewById(R.id.storyWallCreatedStoryView).getVisibility() == View.VISIBLE));
        app.findViewById(R.id.storyWallCreatedStoryStoreButtonView).performClick();
        waitForFragment(StoreFragment.class);
        androidx.viewpager.widget.ViewPager pager = app.findViewById(R.id.storeViewPager);
        int first = pager.getCurrentItem();
        // Each 1500 ms of looper time advances the pager by one page, wrapping after the fourth.
        // Starting at page 0, for example, it goes to 1, then 2, 3, 0 and back to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals((first + 1) % 4, pager.getCurrentItem());
        for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals((first + 1) % 4, pager.getCurrentItem()); // four pages: round again

        // An ACTION_DOWN with no following UP leaves the pager held; 3100 ms, more than two
        // intervals, then passes with no page change.
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        int held = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(held, pager.getCurrentItem());
    }

    @Test
    public void aReportedPurchaseStaysUnpaidAndTheBackendRefusesToVerifyIt() throws Exception {
        start(account("Sb"));
        // The activity's billing manager is fetched through TestBackend.field, so its client and
        // productIndex can be driven directly.
        app.billing.BillingManager billing = (app.billing.BillingManager) TestBackend.field(app, "storeBase");
        com.android.billingclient.api.BillingClientImpl client = (com.android.billingclient.api.BillingClientImpl) billing.billingClient;
        // A purchase reported only by the billing client, before any server check, must not grant
        // premium time.
        client.reportPurchases(com.android.billingclient.api.PurchaseResults.ok,
                java.util.Collections.singletonList(new com.android.billingclient.api.Purchase("{\"purchaseToken\":\"t1\"}", "")));
        idle(300);
        assertEquals(0, AppState.premiumUntil);

        // The server call the purchase path makes: refused, so no premium time.
        billing.productIndex = 0;
        java.util.concurrent.atomic.AtomicInteger status = new java.util.concurrent.atomic.AtomicInteger();
        app.billing.PurchaseResultHandler handler = new app.billing.PurchaseResultHandler(billing);
        java.util.TreeMap<String, Object> params = new java.util.TreeMap<>();
        params.put("product", AppUtils.INSTANCE.getProducts().get(0).getProductId());
        params.put("purchase_token", "t1");
        // The call the purchase path makes is made directly here. The callback records the status
        // and passes the reply to the handler, whose handling of the refusal ends in the error
        // popup.
        new app.network.api.ApiRequest(params, (code, data) -> {
            status.set(code);
            handler.invoke(code, data);
            return kotlin.Unit.INSTANCE;
        }).execute("AppStore/setPurchase");
        // status starts at 0, so any other value means the reply has arrived.
        assertTrue(waitFor(() -> status.get() != 0));
        assertTrue(waitFor(() -> getString(R.string.later_error_text).equals(TestBackend.lastPopup())));
        assertEquals(0, AppState.premiumUntil);
    }

    // ---- rules

    @Test
    public void premiumTimeExtendsFromNowOrFromTheCurrentEnd() throws Exception {
        start(account("Sr"));
        app.billing.BillingManager billing = (app.billing.BillingManager) TestBackend.field(app, "storeBase");
        app.billing.PurchaseResultHandler handler = new app.billing.PurchaseResultHandler(billing);
        // The product amount is in minutes, and the handler adds it as seconds.
        int minutes = AppUtils.INSTANCE.getProducts().get(1).getProductAmount();
        long now = AppState.currentTime;

        AppState.premiumUntil = now - 100; // ended: starts from now
        billing.productIndex = 1;
        // A 200 status is treated as an accepted purchase.
        handler.invoke(200, "");
        assertEquals(now + minutes * 60L, AppState.premiumUntil);
        // productIndex is reset to -1 once a purchase is credited, which is why it is set again
        // before the second call.
        assertEquals(-1, billing.productIndex);
        assertEquals(getString(R.string.store_payment_success_text), TestBackend.lastPopup());

        AppState.premiumUntil = now + 500; // running: added to its end
        billing.productIndex = 1;
        handler.invoke(200, "");
        // For example, with now at 1000 and a 30-minute product: an end of 900 gives 1000 + 1800 =
        // 2800, and an end of 1500 gives 1500 + 1800 = 3300.
        assertEquals(now + 500 + minutes * 60L, AppState.premiumUntil);
    }

    // ---- helpers ----

    private static final java.util.Map<String, String> NAMES = new java.util.HashMap<>();
    /**
     * Keyed by sign-in code and static, so the static helpers can fill them; nothing clears them,
     * and the random suffixes keep keys from colliding across tests.
     */
    private static final java.util.Map<String, Integer> IDS = new java.util.HashMap<>();
    private static final long STORY_LIFE = 86400; // the backend's story life, in seconds

    /** A registered backend user; returns its sign-in code. */
    private static String account(String prefix) throws Exception {
        // Eight characters of a random UUID keep names unique across tests sharing one backend;
        // the prefix only marks which test made the account.
        String name = prefix + UUID.randomUUID().toString().substring(0, 8);
        String code = "code-" + name;
        IDS.put(code, newUser(name, code));
        NAMES.put(code, name);
        return code;
    }

    /** Starts AppMain signed in with this account's stored code and opens the profile tab. */
    private void start(String code) throws Exception {
        // commit writes synchronously, unlike apply, so the activity created on the next line
        // reads the code at startup.
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesEnum.PREF_NAME.getPVal(), android.content.Context.MODE_PRIVATE).edit()
                .putString(PreferencesEnum.SHARED_AUTH_CODE.getPVal(), code).commit();
        app = Robolectric.buildActivity(AppMain.class).setup().get();
        // Waits for the main pager's adapter before the profile tab button is used.
        assertTrue(waitFor(() -> ((androidx.viewpager.widget.ViewPager) app.findViewById(R.id.mainViewPager)).getAdapter() != null));
        click(R.id.mainProfileButtonView);
        // The profile is ready only once it shows this account's name.
        assertTrue(waitFor(() -> NAMES.get(code).equals(text(R.id.profileUsernameTextView))));
    }

    /** What the backend tells this account at sign-in. */
    private static com.google.gson.JsonObject system(String code) {
        try {
            // Any failure is rethrown as IllegalStateException, so this can run inside a waitFor
            // lambda, whose BooleanSupplier cannot throw checked exceptions. waitFor then treats a
            // failure as "not yet".
            return new com.google.gson.JsonParser().parse(post("AppMain/getData", code, "\"gcm\":\"\"")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An image story for this account. */
    private static void story(String code) throws Exception {
        // The leading comma joins these fields onto auth_code in multipart's token JSON, which,
        // unlike post, adds no comma of its own.
        multipart("AppStoryWall/setNewStory", code, ",\"story_from\":2,\"story_type\":0");
    }

    /** The camera screen started for this request, in square mode, hands back a file in the base media folder. */
    private void camera(int request) throws Exception {
        // peek leaves the request queued; it is popped at the end, once its result has been
        // delivered.
        ShadowActivity.IntentForResult started = shadowOf(app).peekNextStartedActivityForResult();
        assertEquals(CameraPackMain.class.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, since higher bits can be added to the request code
        // when a fragment starts the activity.
        assertEquals(request, started.requestCode & 0xffff);
        assertEquals(CameraCropEnum.CROP_ASPECT_SQUARE, started.intent.getSerializableExtra("aspect_type"));
        File dir = AppUtils.INSTANCE.getBaseMediaDirectory(app);
        dir.mkdirs();
        File file = new File(dir, "shot.jpg");
        // Three bytes are enough, since only the file's path goes back in image_data.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("image_data", file.getPath()));
        // Pops the request peeked above, so the next camera() call sees a new one.
        shadowOf(app).getNextStartedActivityForResult();
    }

    private com.eltenia.android.Background.Models.ModelStoryWall wallStory(int id) {
        // A linear search of the activity's story list by user id; null while the wall has not
        // loaded that user.
        for (com.eltenia.android.Background.Models.ModelStoryWall s : app.getStoryList()) if (s.getModId() == id) return s;
        return null;
    }

    private FollowerFragment openFollowList() throws Exception {
        click(R.id.mainMessageButtonView);
        click(R.id.messageFollowersButtonView);
        return waitForFragment(FollowerFragment.class);
    }

    /** The row of this list whose text view shows this text, or null. */
    private View row(int listId, int textId, String name) {
        // The list is laid out first so its children reflect the current data. Only rows inside
        // the 480x800 area are searched, so an off-screen row also yields null.
        RecyclerView list = app.findViewById(listId);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && name.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : app.getSupportFragmentManager().getFragments()) {
            // Only fragments that still have a view count, so one still held by the manager but
            // with its view destroyed is treated as gone.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private <T extends Fragment> T waitForFragment(Class<T> type) throws InterruptedException {
        // The fragment's simple name goes into the failure message so a timeout names the screen
        // that never appeared.
        assertTrue(type.getSimpleName() + " shown", waitFor(() -> fragment(type) != null));
        return fragment(type);
    }

    private String getString(int id) {
        return app.getString(id);
    }


    /** Opens a user detail the way the follow list and conversations do, and waits until it can be used. */
    private UserDetailFragment showUserDetail(int id, String name) throws Exception {
        app.onShowFragment(new app.ui.userdetail.UserDetailFragment(id, name, (short) 0, null), true, false,
                com.eltenia.android.Background.Enums.AnimEnum.ENTER_BOTTOM, com.eltenia.android.Background.Enums.AnimEnum.EXIT_BOTTOM,
                com.eltenia.android.Background.Enums.FragmentEnum.USER_DETAIL_FRAGMENT);
        UserDetailFragment detail = waitForFragment(UserDetailFragment.class);
        // Waits for the fragment's canInteract flag before returning, and callers only click the
        // screen's buttons after that.
        assertTrue(waitFor(() -> detail.canInteract));
        return detail;
    }

    /** Starts AppMain, registers a fresh user and opens the profile tab. */
    private String signIn() throws Exception {
        // No auth code is stored beforehand, so the activity opens on the register screen.
        app = Robolectric.buildActivity(AppMain.class).setup().get();
        EditText nameField = waitView(R.id.registerUsernameEditTextView);
        String name = "p" + UUID.randomUUID().toString().substring(0, 8);
        nameField.setText(name);
        click(R.id.registerMaleButtonView);
        // The complete button becomes clickable only after a name and a gender are set.
        assertTrue(waitFor(() -> app.findViewById(R.id.registerCompleteButtonView).isClickable()));
        click(R.id.registerCompleteButtonView);
        // Registration is done when the main tab button exists and the register field has left the
        // hierarchy.
        assertTrue(waitFor(() -> app.findViewById(R.id.mainProfileButtonView) != null && app.findViewById(R.id.registerUsernameEditTextView) == null));
        assertTrue(waitFor(() -> ((androidx.viewpager.widget.ViewPager) app.findViewById(R.id.mainViewPager)).getAdapter() != null));
        click(R.id.mainProfileButtonView);
        boolean shown = waitFor(() -> app.findViewById(R.id.profileUsernameTextView) != null && name.equals(text(R.id.profileUsernameTextView)));
        // The message carries the shown name, AppState's username and the pager page, to show
        // which step stalled.
        assertTrue("profile: " + text(R.id.profileUsernameTextView) + " state " + AppState.username + " pager "
                + ((androidx.viewpager.widget.ViewPager) app.findViewById(R.id.mainViewPager)).getCurrentItem(), shown);
        return name;
    }

    private int newUser(String name) throws Exception {
        return newUser(name, UUID.randomUUID().toString());
    }

    /** A second user on the backend: signs in with a new code and registers. */
    private static int newUser(String name, String code) throws Exception {
        // getData is called first with the new code, then setRegister registers the name with
        // gender 1. The reply's data field is itself a JSON string holding the new id, hence the
        // second parse.
        post("AppMain/getData", code, "\"gcm\":\"\"");
        String reply = post("AppAuth/setRegister", code, "\"username\":\"" + name + "\",\"gender\":1");
        String data = new com.google.gson.JsonParser().parse(reply).getAsJsonObject().get("data").getAsString();
        return new com.google.gson.JsonParser().parse(data).getAsJsonObject().get("id").getAsInt();
    }

    private static String post(String path, String code, String fields) throws Exception {
        // Auth code and fields form one JSON object that Token.seal turns into the token form
        // field. fields must be one or more JSON members with no leading comma, because the comma
        // after auth_code is already written.
        String token = Token.seal("{\"auth_code\":\"" + code + "\"," + fields + "}");
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.serverUrl + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode waits for the reply. For error statuses getInputStream would throw, so
        // the error stream is read instead, and refused calls return their body.
        c.getResponseCode();
        return new String((c.getErrorStream() != null ? c.getErrorStream() : c.getInputStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Adds one image to a backend user's gallery with a multipart post. */
    private static void upload(String code) throws Exception {
        multipart("AppProfile/uploadImageToGallery", code, "");
    }

    /** A multipart post with one image_file part; fields are added to the token. */
    private static void multipart(String path, String code, String fields) throws Exception {
        // Each part starts with the boundary line and the body ends with the boundary plus two
        // dashes; the image part carries a few fixed bytes as its content.
        String b = "xyzBOUNDARY";
        String token = Token.seal("{\"auth_code\":\"" + code + "\"" + fields + "}");
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.serverUrl + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"image_file\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPG\r\n"
                + "--" + b + "--\r\n";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Unlike post, any status other than 200 fails the test, because seeding must succeed.
        assertEquals(200, c.getResponseCode());
    }

    private void idle(long ms) throws InterruptedException {
        // Each step runs 50 ms of looper time and then sleeps 20 ms, so work on other threads gets
        // real time to deliver; idle(300) is six steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 polls of 50 ms looper time and 50 ms sleep each, so about 10 seconds of real
        // time pass before it returns false.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // A RuntimeException from the condition, such as a failed cast or a missing view,
                // counts as not yet true.
                if (condition.getAsBoolean()) return true;
            } catch (RuntimeException ignored) {
                // views not there yet
            }
            Thread.sleep(50);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T waitView(int id) throws InterruptedException {
        // The view must be shown on screen, not only present in the hierarchy.
        assertTrue(waitFor(() -> app.findViewById(id) != null && app.findViewById(id).isShown()));
        return (T) app.findViewById(id);
    }

    private void click(int id) throws InterruptedException {
        View v = waitView(id);
        v.performClick();
        // A short idle after the click runs the work the click posted before the caller's next
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void confirm() throws InterruptedException {
        // Waits for the newest dialog to be showing, then presses its positive button; it assumes
        // that dialog is an AppCompat AlertDialog.
        assertTrue(waitFor(() -> latestDialog() != null && latestDialog().isShowing()));
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private android.app.Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    private void back() throws InterruptedException {
        app.onBackPressed();
        // The 600 ms idle lets the back navigation settle before the next lookup.
        idle(600);
    }

    private String text(int id) {
        View v = app.findViewById(id);
        // Null when the view is absent; any view found is cast to TextView.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private boolean visible(int id) {
        View v = app.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static void layout(View v) {
        // A fixed, exact 480x800 size gives the list a viewport, so RecyclerView creates and binds
        // its visible rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }
}
