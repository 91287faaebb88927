/*
 * Drives the app's story wall, search, filter, own-story and upload panels, the story viewer and
 * the image viewer under Robolectric, against the in-process backend that TestBackend starts. Each
 * test registers users and posts stories over HTTP with sealed tokens, and opens peer sockets to
 * put users online. It then starts AppMain signed in as one account, and clicks, types, taps and
 * drags through the real views. It polls the main looper until the UI or the backend state
 * matches. The shared AppState statics and the preferences file carry state between the app and
 * the test, so setUp resets the parts a test depends on.
 */
package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.eltenia.android.AppMain;
import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Background.Enums.FragmentEnum;
import com.eltenia.android.Background.Enums.PreferencesEnum;
import com.eltenia.android.Background.Enums.StoryStatusEnum;
import com.eltenia.android.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.TestBackend;
import app.config.AppUtils;
import app.main.ViewIds;
import app.socket.ChatSocket;
import app.state.AppState;
import app.story.execute.StoryWallFragment;
import app.story.shower.MessageFragment;
import app.story.shower.StoryShowerFragment;
import app.story.shower.StoryShowerItemFragment;
import app.ui.filter.FilterFragment;
import server.Token;

/** The story wall tab, its search and filter, the own-story panel and the story viewer. */
@RunWith(RobolectricTestRunner.class)
public class StoryWallTest {

    /**
     * A base64 PNG that upload decodes and sends as the bytes of every file part, so stories,
     * gallery images and message media all carry the same picture.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    /**
     * Counter appended by uniq, so two calls that read the same clock value still give different
     * names; it is never reset, so names stay distinct across all tests in the run.
     */
    private static int seq;

    /**
     * Set by start; stays null in a test that never starts the activity, and tearDown checks for
     * that.
     */
    private ActivityController<AppMain> controller;

    /**
     * Runs before every test, so each one begins with the backend up and with no premium or liked
     * stories left in the shared AppState statics.
     */
    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // The socket client keeps one connection per address: the last test's must close, so the
        // next sign-in connects again and its connect builds the main screen.
        AppState.premiumUntil = 0;
        // Cleared so the like test starts from an unliked story; a liked id left by another test
        // would make its first click an unlike.
        AppState.likedStoryIds.clear();
    }

    /**
     * Pauses the activity before TestBackend.leave, passing null when no activity was built.
     */
    @org.junit.After
    public void tearDown() {
        if (controller != null) controller.pause();
        TestBackend.leave(controller == null ? null : controller.get());
    }


    // ---- the wall

    @Test
    public void wallListsAnotherUsersStory() throws Exception {
        // Gender 1 for both users; one of them is later put online through a peer socket, the
        // other stays offline as the reference row.
        String other = user("Wo" + uniq(), 1);
        String online = user("Wn" + uniq(), 1);
        story(other);
        story(online);
        // A socket connected as the online user's id makes the backend report that user online,
        // which the wall row shows as its online icon.
        com.github.nkzawa.socketio.client.Socket peer = peerSocket(system(online).get("id").getAsInt());
        StoryWallFragment wall = start("Wa" + uniq());
        // Both rows must appear before any icon is checked, because the wall loads asynchronously
        // after start returns.
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null && rowNamed(wall, nameOf(online)) != null));
        assertTrue(list(wall).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.VISIBLE, rowNamed(wall, nameOf(online)).findViewById(ViewIds.storyWallRowOnlineStatusIconView).getVisibility());
        assertEquals(View.GONE, rowNamed(wall, nameOf(other)).findViewById(ViewIds.storyWallRowOnlineStatusIconView).getVisibility());
        assertEquals(View.GONE, rowNamed(wall, nameOf(other)).findViewById(ViewIds.storyWallRowPremiumIconView).getVisibility());
        // Closing the peer here ends that user's connection, so it cannot leak into the next test.
        peer.close();
        assertEquals(View.GONE, wall.getView().findViewById(ViewIds.storyWallLoaderView).getVisibility());
    }

    @Test
    public void searchOfThreeCharactersListsUsersAndClearingReloadsTheWall() throws Exception {
        // One tag gives the user a name no other test's user shares, so the search below can match
        // it alone.
        String tag = uniq();
        String other = user("Sx" + tag, 1); // no story: only a search finds this user
        StoryWallFragment wall = start("Sa" + uniq());
        waitFor(() -> !wall.isLoading);
        TextView search = wall.getView().findViewById(ViewIds.searchEditTextView);

        // Two characters, under the three the search needs; 3 is the platform's IME_ACTION_SEARCH
        // editor action.
        search.setText("Sx");
        search.onEditorAction(3);
        // A short idle gives any search a chance to start, so the assertion below would catch a
        // search that ought not run.
        idle();
        assertFalse("fewer than 3 characters do not search", wall.isLoading || wall.adapter.isSearchMode);

        // The full unique name is long enough to search and matches only this user, who has no
        // story and so can only appear through search.
        search.setText("Sx" + tag);
        search.onEditorAction(3);
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        assertTrue(wall.adapter.isSearchMode);

        // The close button must both clear the text and reload the wall; the last three checks
        // cover each part.
        wall.getView().findViewById(ViewIds.searchCloseButtonView).performClick();
        assertTrue(waitFor(() -> !wall.isLoading));
        assertFalse(wall.adapter.isSearchMode);
        assertEquals(null, rowNamed(wall, nameOf(other)));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void filterByGenderReloadsTheWall() throws Exception {
        // The gender passed to user (1 or 2) is what the filter selects on; the variable names
        // follow those values.
        String male = user("Fm" + uniq(), 1);
        String female = user("Ff" + uniq(), 2);
        story(male);
        story(female);
        StoryWallFragment wall = start("Fa" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(male)) != null && rowNamed(wall, nameOf(female)) != null));
        // Premium is granted only after the wall loaded, so the filter's done button applies the
        // filter instead of opening the store.
        AppState.premiumUntil = AppState.currentTime + 3600; // the test's own purchase

        wall.getView().findViewById(ViewIds.storyWallFilterButtonView).performClick();
        FilterFragment filter = waitForFragment(FilterFragment.class);
        filter.getView().findViewById(ViewIds.filterFemaleButtonView).performClick();
        filter.getView().findViewById(ViewIds.filterDoneButtonView).performClick();

        // After the filtered reload only the gender-2 user is expected; the gender-1 row must be
        // gone.
        assertTrue(waitFor(() -> !wall.isLoading && rowNamed(wall, nameOf(female)) != null));
        assertEquals(null, rowNamed(wall, nameOf(male)));
    }

    @Test
    public void filterWithoutPremiumOpensTheStore() throws Exception {
        // premiumUntil stays 0 from setUp, so choosing a filter and pressing done must lead to the
        // store.
        StoryWallFragment wall = start("Fs" + uniq());
        wall.getView().findViewById(ViewIds.storyWallFilterButtonView).performClick();
        FilterFragment filter = waitForFragment(FilterFragment.class);
        filter.getView().findViewById(ViewIds.filterMaleButtonView).performClick();
        filter.getView().findViewById(ViewIds.filterDoneButtonView).performClick();
        assertNotNull(waitForFragment(app.billing.StoreFragment.class));
    }

    @Test
    public void aReplyAfterTheViewIsGoneLeavesTheWallAbleToLoad() throws Exception {
        // The story is posted only after the first load, so only the reload below can bring the
        // row in.
        String other = user("Lo" + uniq(), 1);
        StoryWallFragment wall = start("La" + uniq());
        waitFor(() -> !wall.isLoading);
        story(other);
        // The reload starts a request whose reply is meant to arrive after the view is detached.
        wall.reloadStories();
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().detach(wall).commitNow();
        // A wait whose condition is never true keeps the main looper running for 1.5 s, long
        // enough for the reply to land while the fragment has no view.
        waitFor(() -> false, 1500); // the reply comes while the view is gone
        activity.getSupportFragmentManager().beginTransaction().attach(wall).commitNow();
        // After reattaching, the new view must still be able to load and show the row; a wall
        // stuck in a loading state would fail this.
        assertTrue(waitFor(() -> wall.getView() != null && rowNamed(wall, nameOf(other)) != null));
    }

    @Test
    public void aTapOnARowThatIsBeingRedrawnIsIgnored() throws Exception {
        String tag = uniq();
        String live = user("Tl" + tag, 1);
        story(live);
        StoryWallFragment wall = start("Ta" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(live)) != null));
        // Held across the refresh below: after the refresh this view is a stale row from the old
        // layout.
        View storyRow = rowNamed(wall, nameOf(live));
        // a pull to refresh redraws the list: a tap on the old row before the new layout does nothing
        SwipeRefreshLayout swipe = wall.getView().findViewById(ViewIds.storyWallSwipeRefleshView);
        ((SwipeRefreshLayout.OnRefreshListener) TestBackend.field(swipe, "mListener")).onRefresh();
        // Clicking the stale row while the refresh reloads must not open the viewer; the loop at
        // the end checks that no viewer fragment exists.
        storyRow.performClick();
        assertTrue(waitFor(() -> !wall.isLoading && rowNamed(wall, nameOf(live)) != null));

        // Same check for search rows: the image of a search row is kept, then the search is closed
        // before the image is tapped.
        TextView search = wall.getView().findViewById(ViewIds.searchEditTextView);
        search.setText("Tl" + tag);
        search.onEditorAction(3);
        assertTrue(waitFor(() -> wall.adapter.isSearchMode && rowNamed(wall, nameOf(live)) != null));
        View image = rowNamed(wall, nameOf(live)).findViewById(ViewIds.storyWallSearchRowImageBaseView);
        wall.getView().findViewById(ViewIds.searchCloseButtonView).performClick(); // clears the search rows
        image.performClick();
        // The wall must be back in grid mode with the row shown, and the old search row's tap must
        // have opened nothing.
        assertTrue(waitFor(() -> !wall.isLoading && !wall.adapter.isSearchMode && rowNamed(wall, nameOf(live)) != null));
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof StoryShowerFragment);
        }
    }

    @Test
    public void hardwareKeysTypeIntoTheSearchAndTheStoryComposer() throws Exception {
        // A story ensures a row exists to open the viewer and its message composer later.
        String other = user("Hk" + uniq(), 1);
        story(other);
        StoryWallFragment wall = start("Hs" + uniq());
        // Without window focus the key events sent by key would not reach the focused view.
        controller.windowFocusChanged(true);
        TextView search = wall.getView().findViewById(ViewIds.searchEditTextView);
        search.requestFocus();
        key(search, KeyEvent.KEYCODE_A);
        key(search, KeyEvent.KEYCODE_B);
        assertEquals("ab", search.getText().toString());
        // KEYCODE_DEL removes the last character, taking "ab" to "a".
        key(search, KeyEvent.KEYCODE_DEL);
        assertEquals("a", search.getText().toString());
        search.setText("");
        // Moving focus to the list takes it off the search field before a row is clicked.
        list(wall).requestFocus();

        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        rowNamed(wall, nameOf(other)).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        assertTrue(waitFor(() -> currentPage(shower) != null));
        currentPage(shower).getView().findViewById(ViewIds.storyShowerItemMessageTextView).performClick();
        MessageFragment composer = waitForFragment(MessageFragment.class);
        TextView edit = composer.getView().findViewById(ViewIds.storyShowerMessageEditTextView);
        // The composer focuses its field itself; keys sent before that would go elsewhere.
        assertTrue(waitFor(edit::hasFocus));
        key(edit, KeyEvent.KEYCODE_H);
        key(edit, KeyEvent.KEYCODE_I);
        assertEquals("hi", edit.getText().toString());
    }

    @Test
    public void dismissingTheReportDialogKeepsTheStoryGoingAndANotificationCanCloseTheComposerAtOnce() throws Exception {
        String other = user("Dr" + uniq(), 1);
        story(other);
        StoryWallFragment wall = start("Ds" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        rowNamed(wall, nameOf(other)).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        assertTrue(waitFor(() -> currentPage(shower) != null));
        StoryShowerItemFragment page = currentPage(shower);
        ProgressBar bar = page.getView().findViewById(ViewIds.storyShowerItemProgressBarView);

        // Opening the report dialog sets isReportOpened, which the page uses to hold its progress.
        page.getView().findViewById(ViewIds.storyShowerItemReportButtonView).performClick();
        idle();
        assertTrue(page.isReportOpened);
        // Back on the dialog dismisses it without choosing; the page must clear isReportOpened and
        // let progress run again.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertFalse(page.isReportOpened);
        // The progress read after the dismissal must grow, proving the story is running again and
        // not still paused.
        int held = bar.getProgress();
        assertTrue(waitFor(() -> bar.getProgress() > held));

        // a message notification tapped before the composer's field takes focus (300 ms) closes it
        page.getView().findViewById(ViewIds.storyShowerItemMessageTextView).performClick();
        // The composer is open here, before its field takes focus; the intent below arrives inside
        // that window.
        MessageFragment composer = waitForFragment(MessageFragment.class);
        // A new intent like a tapped push notification: BundleEnum.PUSH_NOTIFICATION_CALLBACK with
        // the other user's id, name and an image value of 0.
        controller.newIntent(new android.content.Intent(controller.get(), AppMain.class)
                .putExtra("bundle_id", com.eltenia.android.Background.Enums.BundleEnum.PUSH_NOTIFICATION_CALLBACK)
                .putExtra("id", system(other).get("id").getAsInt()).putExtra("username", nameOf(other)).putExtra("image", (short) 0));
        // 400 ms covers the composer's 300 ms focus delay, so any late focus step has already run
        // when the checks below look.
        waitFor(() -> false, 400);
        assertEquals(null, composer.getView());
        assertNotNull(waitForFragment(app.messagedetail.MessageDetailFragment.class));
    }

    // ---- own story panel

    @Test
    public void ownStoryIsDeletedByLongPress() throws Exception {
        // The user is both the signed-in account and the story owner, so the wall shows the
        // own-story panel instead of a row.
        String me = "Od" + uniq();
        String code = user(me, 1);
        story(code);
        // start with an existing code signs in as that account instead of creating a new one.
        StoryWallFragment wall = start(code, false);
        View root = controller.get().getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.storyWallCreatedStoryView).getVisibility());
        ImageView image = root.findViewById(ViewIds.storyWallCreatedStoryImageView);
        // The placeholder's ConstantState is kept so the wait below can tell when the real image
        // has replaced it.
        Object placeholder = ContextCompat.getDrawable(controller.get(), R.drawable.placeholder_story).getConstantState();
        assertTrue("the own story's image loads", waitFor(() -> image.getDrawable() != null && image.getDrawable().getConstantState() != placeholder));

        // A long press on the panel's image asks for confirmation; the positive button below
        // confirms the deletion.
        root.findViewById(ViewIds.storyWallCreatedStoryImageBaseView).performLongClick();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> {
            try {
                // The backend keeps story_datetime at 0 for a user with no story, so this turns
                // true once the delete request has been handled.
                return system(code).get("story_datetime").getAsLong() == 0;
            } catch (Exception e) {
                return false;
            }
        }));
        // With no story left, the panel gives way to the create button.
        assertTrue(waitFor(() -> root.findViewById(ViewIds.storyWallCreateStoryButtonView).getVisibility() == View.VISIBLE));
    }

    // ---- story viewer and like

    @Test
    public void storyOpensInTheViewerAndLikeToggles() throws Exception {
        // Gender 2 here; the like and name checks do not depend on it.
        String other = user("Vo" + uniq(), 2);
        story(other);
        StoryWallFragment wall = start("Va" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        rowNamed(wall, nameOf(other)).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        // Waiting for the like button ensures the first page of the viewer has built its view.
        assertTrue(waitFor(() -> controller.get().findViewById(ViewIds.storyShowerItemLikeButtonView) != null));
        TextView name = controller.get().findViewById(ViewIds.storyShowerItemUsernameTextView);
        assertEquals(nameOf(other), name.getText().toString());
        TextView time = controller.get().findViewById(ViewIds.storyShowerItemDateTimeStatusView);
        // The story was just posted, so the viewer's time line is expected to show the
        // offline_date_second_text string.
        assertEquals(controller.get().getString(R.string.offline_date_second_text), time.getText().toString());

        TextView count = controller.get().findViewById(ViewIds.storyShowerItemLikeTextView);
        TextView heart = controller.get().findViewById(ViewIds.storyShowerItemLikeIconView);
        // The heart's text color is red while the story is liked and white when not.
        int red = ContextCompat.getColor(controller.get(), R.color.red);
        controller.get().findViewById(ViewIds.storyShowerItemLikeButtonView).performClick();
        // The backend's story_like_count is polled because the like request is asynchronous; likes
        // returns -1 on a failed read, so waitFor keeps polling.
        assertTrue(waitFor(() -> likes(other) == 1));
        assertEquals("1", count.getText().toString());
        assertEquals(red, heart.getCurrentTextColor());
        // The wall's own adapter entry for this story must also show the new count, found through
        // the viewer's initial story id.
        assertEquals(1, wall.adapter.stories.get(wall.findPosition(shower.getInitialStory().getModId())).getModStoryLikeCount());
        // A second click unlikes: backend count, label and heart color all go back.
        controller.get().findViewById(ViewIds.storyShowerItemLikeButtonView).performClick();
        assertTrue(waitFor(() -> likes(other) == 0));
        assertEquals("0", count.getText().toString());
        assertEquals(ContextCompat.getColor(controller.get(), R.color.white), heart.getCurrentTextColor());
    }

    // ---- image viewer

    @Test
    public void galleryImageOpensInTheImageViewer() throws Exception {
        String me = "Ig" + uniq();
        String code = user(me, 1);
        // One image is put in this user's gallery before sign-in, so the profile loads it.
        upload("AppProfile/uploadImageToGallery", "{\"auth_code\":\"" + code + "\"}");
        start(code, false);
        // The profile screen is waited for by type; start returns the wall, which this test does
        // not use.
        Fragment profile = waitForFragment(app.profile.ProfileFragment.class);
        RecyclerView gallery = profile.getView().findViewById(ViewIds.profileImageGalleryRecyclerView);
        // The gallery is measured and laid out at 1080 by 2000 so the RecyclerView creates a child
        // for the first image.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 1080, 2000);
        gallery.getChildAt(0).findViewById(ViewIds.imageGalleryMediaView).performClick();

        app.imageviewer.ImageViewerFragment viewer = waitForFragment(app.imageviewer.ImageViewerFragment.class);
        TextView name = viewer.getView().findViewById(ViewIds.imageViewerUsernameTextView);
        assertEquals(me, name.getText().toString());
        viewer.getView().findViewById(ViewIds.imageViewerCloseButtonView).performClick();
        // The close button must remove the viewer, which leaves it without a view.
        assertTrue(waitFor(() -> viewer.getView() == null));
    }

    @Test
    public void wallShowsTheEmptyViewAndPullToRefreshLoadsNewStories() throws Exception {
        // The wall loads first with nothing from this test's users in it.
        StoryWallFragment wall = start("Pa" + uniq());
        String other = user("Pn" + uniq(), 1);
        // The story is posted after that load, so the plain idle below must not bring it in.
        story(other); // after the first load: only a refresh shows it
        idle();
        assertEquals(null, rowNamed(wall, nameOf(other)));
        SwipeRefreshLayout swipe = wall.getView().findViewById(ViewIds.storyWallSwipeRefleshView);
        ((SwipeRefreshLayout.OnRefreshListener) TestBackend.field(swipe, "mListener")).onRefresh();
        // The refresh listener is called directly, as a pull gesture would call it; the row
        // appears once the reload finishes.
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        // The spinner must stop when the reload ends.
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, wall.getView().findViewById(ViewIds.storyWallNullView).getVisibility());

        TextView search = wall.getView().findViewById(ViewIds.searchEditTextView);
        // A fresh unique name with no matching user, so the search returns nothing and the empty
        // view shows.
        search.setText("Zq" + uniq()); // nobody has this name
        search.onEditorAction(3);
        assertTrue(waitFor(() -> !wall.isLoading && wall.adapter.isSearchMode));
        assertEquals(View.VISIBLE, wall.getView().findViewById(ViewIds.storyWallNullView).getVisibility());
        // the back key leaves the search and reloads the wall
        search.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Down and up both go through the pre-IME stage, where the search field handles back
        // before the input method.
        search.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(waitFor(() -> !wall.isLoading && !wall.adapter.isSearchMode && rowNamed(wall, nameOf(other)) != null));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void searchRowsShowInformationAndALiveStoryRing() throws Exception {
        // The tag is shared by two users, so one search finds both: Rl with a live story and Rn
        // without.
        String tag = uniq();
        String live = user("Rl" + tag, 1);
        user("Rn" + tag, 2);
        story(live);
        StoryWallFragment wall = start("Ra" + uniq());
        TextView search = wall.getView().findViewById(ViewIds.searchEditTextView);
        // Searching by the tag alone matches both names, since each name contains it.
        search.setText(tag);
        search.onEditorAction(3);
        assertTrue(waitFor(() -> rowNamed(wall, "Rn" + tag) != null && rowNamed(wall, "Rl" + tag) != null));
        // Search mode swaps the grid for a plain linear layout; GridLayoutManager extends
        // LinearLayoutManager, so both checks are needed.
        assertTrue(list(wall).getLayoutManager() instanceof LinearLayoutManager && !(list(wall).getLayoutManager() instanceof GridLayoutManager));
        Context ctx = controller.get();
        TextView info = rowNamed(wall, "Rn" + tag).findViewById(ViewIds.storyWallSearchRowInformationView);
        // A user with no custom information shows the app_info_text string.
        assertEquals(ctx.getString(R.string.app_info_text), info.getText().toString());
        assertEquals(View.GONE, rowNamed(wall, "Rn" + tag).findViewById(ViewIds.storyWallSearchRowPremiumIconView).getVisibility());
        // The ring around the search row's image is the enabled drawable for a live story and the
        // disabled one otherwise.
        assertTrue(ring(rowNamed(wall, "Rl" + tag), R.drawable.image_corner_enabled));
        assertTrue(ring(rowNamed(wall, "Rn" + tag), R.drawable.image_corner_disabled));
        // a live story opens from its row's image, alone: the other rows are users, not stories
        rowNamed(wall, "Rl" + tag).findViewById(ViewIds.storyWallSearchRowImageBaseView).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        // Opened from search, the viewer pages only that one story, so its pager holds a single
        // page.
        assertEquals(1, ((ViewPager) shower.getView().findViewById(ViewIds.storyShowerViewPager)).getAdapter().getCount());
    }

    @Test
    public void withoutALiveStoryTheStoreButtonOpensTheStoreAndTheCreateButtonTheStoryMakerWhoseStoryIsUploaded() throws Exception {
        // A fresh user with no story: the panel shows the create button.
        StoryWallFragment wall = start("Cb" + uniq());
        View root = controller.get().getWindow().getDecorView();
        list(wall).requestFocus(); // a touch on the list takes focus from the search field
        idle();
        // Create button shown, own-story panel and premium info hidden.
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.storyWallCreateStoryButtonView).getVisibility());
        assertEquals(View.GONE, root.findViewById(ViewIds.storyWallCreatedStoryView).getVisibility());
        assertEquals(View.GONE, root.findViewById(ViewIds.storyWallPremiumActiveInfoText).getVisibility());
        // The store button in the panel opens the store.
        root.findViewById(ViewIds.storyWallCreatedStoryStoreButtonView).performClick();
        assertNotNull(waitForFragment(app.billing.StoreFragment.class));

        // the create button opens the story maker; its saved story comes back as an upload
        root.findViewById(ViewIds.storyWallCreateStoryButtonView).performClick();
        // Robolectric records the activity started for a result; its intent and request code are
        // read here.
        org.robolectric.shadows.ShadowActivity.IntentForResult maker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(com.eltenia.android.Foreground.TalriVo.TalriVoMain.class.getName(), maker.intent.getComponent().getClassName());
        // Masking keeps the low 16 bits, so any bits the fragment layer adds above the caller's
        // request code do not affect the comparison with 853.
        assertEquals(853, maker.requestCode & 0xffff);
        // Preferences are set up as the maker leaves them before the result is delivered, so the
        // wall finds a pending upload when it handles RESULT_OK.
        pendingUpload();
        // RESULT_OK with no data, delivered to the activity for the maker's intent.
        shadowOf(controller.get()).receiveResult(maker.intent, android.app.Activity.RESULT_OK, null);
        idle();
        // The upload panel appears in response to the result.
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.storyWallExecuteView).getVisibility());
    }

    @Test
    public void ownStoryPanelTurnsIntoTheCreateButtonWhenTheClockPassesItsEnd() throws Exception {
        // This user owns a story, so the wall shows the own-story panel.
        String code = user("Oe" + uniq(), 1);
        story(code);
        start(code, false);
        View root = controller.get().getWindow().getDecorView();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.storyWallCreatedStoryView).getVisibility());
        // The test moves the shared clock one second past createdTime; the panel must notice that
        // the story has expired and switch.
        AppState.currentTime = AppState.createdTime + 1;
        // Polled, because the switch happens on the app's own schedule, not at the moment the
        // field is written.
        assertTrue(waitFor(() -> root.findViewById(ViewIds.storyWallCreateStoryButtonView).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, root.findViewById(ViewIds.storyWallCreatedStoryView).getVisibility());
    }

    @Test
    public void ownStoryPanelShowsThePremiumCounterWhileItRunsAndThePromoteTextAfter() throws Exception {
        // A user with a live story, so the own-story panel with its promote line is shown.
        String code = user("Op" + uniq(), 1);
        story(code);
        start(code, false);
        View root = controller.get().getWindow().getDecorView();
        idle();
        TextView text = root.findViewById(ViewIds.storyWallCreatedStoryPromoteTextView);
        TextView icon = root.findViewById(ViewIds.storyWallCreatedStoryPromoteIconView);
        String promote = controller.get().getString(R.string.story_wall_created_story_get_power_text);
        // Sixty seconds of premium ahead of the shared clock.
        AppState.premiumUntil = AppState.currentTime + 60;
        // The counter reads hours:minutes:seconds; 60 seconds left shows as 00:01:00 and then
        // 00:00:59 and down, so the pattern allows a minute digit of 0 or 1.
        assertTrue(waitFor(() -> text.getText().toString().matches("00:0[01]:\\d\\d")));
        assertEquals(ContextCompat.getColor(controller.get(), R.color.app_color), icon.getCurrentTextColor());
        // Setting the clock to the premium end leaves no time, so the counter gives way to the
        // promote text and the icon color changes.
        AppState.currentTime = AppState.premiumUntil;
        assertTrue(waitFor(() -> promote.equals(text.getText().toString())));
        assertEquals(ContextCompat.getColor(controller.get(), R.color.black_50), icon.getCurrentTextColor());
    }

    @Test
    public void ownStoryOpensInTheViewerWithItsSourceAndTypeAndClosesWhenItEnds() throws Exception {
        String code = user("Ov" + uniq(), 1);
        // Posted directly with story_from 2 and story_type 0 so the viewer's source and type are
        // known.
        upload("AppStoryWall/setNewStory", "{\"auth_code\":\"" + code + "\",\"story_from\":2,\"story_type\":0}");
        start(code, false);
        View root = controller.get().getWindow().getDecorView();
        TextView views = root.findViewById(ViewIds.storyWallCreatedStoryViewCountView);
        // The view count label is read before opening, to show that opening the own story changes
        // it.
        String before = views.getText().toString();
        root.findViewById(ViewIds.storyWallCreatedStoryImageBaseView).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        // The viewer's first story is the signed-in user's own, with that user's id and like
        // count.
        assertEquals(AppState.userId, shower.getInitialStory().getModId());
        assertEquals(AppState.likeCount, shower.getInitialStory().getModStoryLikeCount());
        assertEquals(2, shower.getInitialStory().getModStoryFrom());
        assertEquals(0, shower.getInitialStory().getModStoryType());
        assertFalse(before.equals(views.getText().toString()));
        TextView from = controller.get().findViewById(ViewIds.storyShowerItemFromTextView);
        // story_from 2 shows the story_shower_story_from_gallery_text string.
        assertEquals(controller.get().getString(R.string.story_shower_story_from_gallery_text), from.getText().toString());
        // an image story runs 5 s; the last (only) page closes the viewer
        assertTrue(waitFor(() -> shower.getView() == null, 15000));
    }

    // ---- upload panel

    @Test
    public void aPendingUploadShowsItsStepsAndASuccessPutsTheNewStoryInTheOwnStoryPanel() throws Exception {
        // The pending upload must be in preferences before the activity starts, so the wall shows
        // the upload panel at once.
        pendingUpload();
        StoryWallFragment wall = start("Up" + uniq());
        View root = controller.get().getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.storyWallExecuteView).getVisibility());
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) controller.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job with id 1 must run StoryUploadService.
        assertEquals(com.eltenia.android.Background.IntentService.StoryUploadService.class.getName(), jobs.getPendingJob(1).getService().getClassName());

        ProgressBar bar = root.findViewById(ViewIds.storyWallExecuteProgressBarView);
        TextView status = root.findViewById(ViewIds.storyWallExecuteStatusView);
        TextView percent = root.findViewById(ViewIds.storyWallExecuteProgressStatusView);
        // The bar runs from 0 to 145.
        assertEquals(145, bar.getMax());
        // The creating step has no process value, so no bundle is sent; the bar is then expected
        // at 5.
        status(wall, StoryStatusEnum.STORY_CREATING, -1);
        assertEquals(controller.get().getString(R.string.story_wall_execute_creating_text), status.getText().toString());
        assertEquals(5, bar.getProgress());
        // A process value of 72 is set as the bar's progress; 72 is about half of 145 (49.7%), and
        // the label is expected to read %50.
        status(wall, StoryStatusEnum.STORY_UPLOAD_PROCESSING, 72);
        assertEquals("%50", percent.getText().toString());
        assertEquals(72, bar.getProgress());
        // The finish step is expected to show %100.
        status(wall, StoryStatusEnum.STORY_UPLOAD_FINISH, -1);
        assertEquals("%100", percent.getText().toString());
        // The success end hides the panel, removes the status flag from preferences and shows the
        // own-story panel.
        status(wall, StoryStatusEnum.STORY_SUCCESSFULL_END, -1);
        assertTrue(waitFor(() -> root.findViewById(ViewIds.storyWallExecuteView).getVisibility() == View.GONE));
        assertFalse(prefs().contains(PreferencesEnum.SHARED_STORY_STATUS.getPVal()));
        // the new story takes the own-story panel's place of the create button
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.storyWallCreatedStoryView).getVisibility());
        assertEquals(View.GONE, root.findViewById(ViewIds.storyWallCreateStoryButtonView).getVisibility());
    }

    @Test
    public void aFailedUploadShowsTheCloseButtonAndAPopupAndCloseDiscardsIt() throws Exception {
        // The pending upload makes the panel show when the wall starts.
        pendingUpload();
        StoryWallFragment wall = start("Uf" + uniq());
        View root = controller.get().getWindow().getDecorView();
        View close = root.findViewById(ViewIds.storyWallExecuteDeleteButtonView);
        // The close button stays unclickable while an upload is still running.
        assertFalse(close.isClickable());
        // A failure end makes close clickable, hides the loader and shows the fail popup.
        status(wall, StoryStatusEnum.STORY_FAIL_END, -1);
        assertTrue(close.isClickable());
        assertEquals(View.GONE, root.findViewById(ViewIds.storyWallExecuteLoaderView).getVisibility());
        assertEquals(controller.get().getString(R.string.story_wall_execute_fail_ending_text), TestBackend.lastPopup());
        // Close removes the panel and the status flag from preferences.
        close.performClick();
        assertEquals(View.GONE, root.findViewById(ViewIds.storyWallExecuteView).getVisibility());
        assertFalse(prefs().contains(PreferencesEnum.SHARED_STORY_STATUS.getPVal()));
    }

    // ---- story viewer

    @Test
    public void aFinishedStoryMovesToTheNextPageAndCountsOneView() throws Exception {
        // Two users with stories; second posts first.
        String first = user("Na" + uniq(), 1);
        String second = user("Nb" + uniq(), 1);
        // Posted before first, so the wall's order puts first's row where a click opens first's
        // story with second's after it.
        story(second);
        story(first);
        StoryWallFragment wall = start("Nc" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(first)) != null));
        rowNamed(wall, nameOf(first)).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        ViewPager pager = shower.getView().findViewById(ViewIds.storyShowerViewPager);
        // At least two pages are needed for the viewer to move on.
        assertTrue(pager.getAdapter().getCount() >= 2);
        // An image story runs 5 s; 15 s leaves room for loading before the pager moves to page 1.
        assertTrue(waitFor(() -> pager.getCurrentItem() == 1, 15000));
        // Watching first's story to its end counts exactly one view on the backend.
        assertEquals(1, system(first).get("story_views_count").getAsInt());
    }

    @Test
    public void aVideoStoryPlaysFromTheVideoAddressAndItsPlayerIsReleasedOnClose() throws Exception {
        String other = user("Vv" + uniq(), 1);
        // story_type 1 with gif_file and video_file parts posts a video story; both parts carry
        // the same PNG bytes.
        upload("AppStoryWall/setNewStory", "{\"auth_code\":\"" + other + "\",\"story_from\":1,\"story_type\":1}", "gif_file", "video_file");
        int otherId = system(other).get("id").getAsInt();
        StoryWallFragment wall = start("Vw" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        rowNamed(wall, nameOf(other)).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        assertTrue(waitFor(() -> currentPage(shower) != null));
        StoryShowerItemFragment page = currentPage(shower);
        assertEquals(View.VISIBLE, page.getView().findViewById(ViewIds.storyShowerItemVideoView).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(ViewIds.storyShowerItemImageView).getVisibility());
        // The page's player field is read by reflection to check what it was given.
        com.google.android.exoplayer2.SimpleExoPlayer player = (com.google.android.exoplayer2.SimpleExoPlayer) TestBackend.field(page, "playerMain");
        // The player's address is serverUrl plus AppVideo/getData/ plus the md5 of the owner's id
        // as a decimal string.
        assertEquals(AppUtils.serverUrl + "AppVideo/getData/" + AppUtils.INSTANCE.getMd5(String.valueOf(otherId)),
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        // Back closes the viewer; the page must set isReleased and the viewer must lose its view.
        controller.get().onBackPressed();
        assertTrue(waitFor(() -> page.isReleased && shower.getView() == null));
    }

    @Test
    public void holdingPausesTheStoryAndDraggingDownClosesTheViewer() throws Exception {
        String other = user("Ho" + uniq(), 1);
        story(other);
        StoryWallFragment wall = start("Hb" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        rowNamed(wall, nameOf(other)).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        View pull = shower.getView().findViewById(ViewIds.storyShowerPullbackView);
        // The pullback view must have a height before touches at its coordinates are meaningful.
        assertTrue(waitFor(() -> pull.getHeight() > 0 && currentPage(shower) != null));
        StoryShowerItemFragment page = currentPage(shower);
        ProgressBar bar = page.getView().findViewById(ViewIds.storyShowerItemProgressBarView);
        // Progress above 0 means the story is running before the hold starts.
        assertTrue(waitFor(() -> bar.getProgress() > 0));

        long t = SystemClock.uptimeMillis();
        // A press at y=20 without release; after 700 ms the page is hidden, and the progress must
        // not move over the next 300 ms.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pull.getWidth() / 2f, 20, 0));
        waitFor(() -> false, 700);
        assertTrue(page.isHidden);
        int held = bar.getProgress();
        waitFor(() -> false, 300);
        assertEquals(held, bar.getProgress());
        // The release resumes the story, which shows as progress above the held value.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, pull.getWidth() / 2f, 20, 0));
        assertFalse(page.isHidden);
        assertTrue(waitFor(() -> bar.getProgress() > held));

        // A drag over 90% of the view's height closes the viewer.
        drag(pull, (int) (pull.getHeight() * 0.9f));
        assertTrue(waitFor(() -> shower.getView() == null));
    }

    @Test
    public void followReportAndAvatarFromTheViewer() throws Exception {
        String other = user("Fo" + uniq(), 1);
        story(other);
        // The other user's numeric id, used to check the follow list and the report target.
        int otherId = system(other).get("id").getAsInt();
        String me = user("Fr" + uniq(), 1);
        // A registered user here, so the follow list can be read back through system(me).
        StoryWallFragment wall = start(me, false);
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        rowNamed(wall, nameOf(other)).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        assertTrue(waitFor(() -> currentPage(shower) != null));
        View page = currentPage(shower).getView();

        // The button label flips to unfollow at once, before the backend call finishes.
        page.findViewById(ViewIds.storyShowerItemFollowButtonView).performClick();
        TextView followText = page.findViewById(ViewIds.storyShowerItemFollowButtonTextView);
        assertEquals(controller.get().getString(R.string.unfollow_text), followText.getText().toString());
        // followed wraps the list in commas and gives "" when the read fails, so the contains
        // check is false until the follow is stored.
        assertTrue(waitFor(() -> followed(me).contains("" + otherId)));
        page.findViewById(ViewIds.storyShowerItemFollowButtonView).performClick();
        assertTrue(waitFor(() -> !followed(me).contains("" + otherId)));

        page.findViewById(ViewIds.storyShowerItemReportButtonView).performClick();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the report must show the success popup and leave exactly one setReportStory
        // report for this user.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(controller.get().getString(R.string.story_shower_report_success_text), TestBackend.lastPopup());
        assertTrue(waitFor(() -> reports("setReportStory", otherId) == 1));
        // The page must no longer consider the report open, so its story runs again.
        assertFalse(currentPage(shower).isReportOpened);

        // The avatar opens the user detail screen and the viewer closes.
        page.findViewById(ViewIds.storyShowerItemUserImageBaseView).performClick();
        Fragment detail = waitForFragment(app.ui.userdetail.UserDetailFragment.class);
        assertNotNull(detail);
        assertTrue(waitFor(() -> shower.getView() == null));
    }

    @Test
    public void anEmojiFromAStoryIsSavedAndRainsAndClosingTheComposerResumesTheStory() throws Exception {
        String other = user("Mo" + uniq(), 1);
        story(other);
        int otherId = system(other).get("id").getAsInt();
        // The other user connected through a peer socket receives the emoji as a socket message.
        com.github.nkzawa.socketio.client.Socket peer = peerSocket(otherId);
        java.util.concurrent.atomic.AtomicReference<String> heard = new java.util.concurrent.atomic.AtomicReference<>();
        // Records the raw payload of the last message_channel_server2app event; checked for the
        // emoji's data at the end.
        peer.on("message_channel_server2app", a -> heard.set(a[0].toString()));
        StoryWallFragment wall = start("Mb" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        rowNamed(wall, nameOf(other)).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        assertTrue(waitFor(() -> currentPage(shower) != null));
        StoryShowerItemFragment page = currentPage(shower);
        page.getView().findViewById(ViewIds.storyShowerItemMessageTextView).performClick();
        MessageFragment composer = waitForFragment(MessageFragment.class);
        assertTrue(page.isMessageOpened);
        View edit = composer.getView().findViewById(ViewIds.storyShowerMessageEditTextView);
        assertTrue(waitFor(edit::hasFocus));
        // Registered only around the emoji click, so message holds what that click posted on the
        // bus.
        Posted listener = new Posted();
        org.greenrobot.eventbus.EventBus.getDefault().register(listener);
        composer.getView().findViewById(ViewIds.storyShowerMessageEmoji3ButtonView).performClick();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(listener);
        // The emoji animation adds views to the page's animation container.
        assertTrue(((ViewGroup) page.getView().findViewById(ViewIds.storyShowerItemEmojiAnimView)).getChildCount() > 0);
        idle();
        boolean saved = false;
        // The sent emoji is stored locally as a message to the other user with data "3".
        for (com.eltenia.android.Background.Models.ModelMessage m : app.database.DatabaseHelper.getInstance(controller.get()).dao.getMessageList()) {
            if (m.getModId() == otherId && "3".equals(m.getModData())) saved = true;
        }
        assertTrue(saved);
        // sending moves focus off the field, which closes the composer and frees the story
        assertTrue(waitFor(() -> composer.getView() == null));
        assertFalse(page.isMessageOpened);
        // The message posted on the bus targets the other user as receiver.
        assertEquals(otherId, listener.message.getModJsonData().getInt("receiver"));
        // The peer hears a payload containing "data":"3"; the wait covers the socket round trip.
        assertTrue(waitFor(() -> heard.get() != null && heard.get().contains("\"data\":\"3\"")));
        peer.close();
    }

    @Test
    public void aMessageImageOpensWithItsSourceRowAndTapTogglesFullScreen() throws Exception {
        String other = user("Io" + uniq(), 1);
        int otherId = system(other).get("id").getAsInt();
        String code = user("Im" + uniq(), 1);
        // Uploads one image to the other user's message gallery; the returned data names that
        // image for the viewer.
        String sent = upload("AppMessage/uploadMediaToMessageGallery",
                "{\"auth_code\":\"" + code + "\",\"target_id\":" + otherId + ",\"data_type\":2}", "data_temp_file");
        start(code, false);
        // The activity is also the fragment host; onShowFragment is called directly as the
        // conversation screen would.
        AppMain app = controller.get();
        // as the conversation opens its own sent (uploaded) image: type 1, taken with the front camera
        app.onShowFragment(new app.imageviewer.ImageViewerFragment(otherId, nameOf(other), (short) 0, (byte) 1, (byte) 0, sent),
                true, false, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.IMAGE_VIEWER_FRAGMENT);
        app.imageviewer.ImageViewerFragment viewer = waitForFragment(app.imageviewer.ImageViewerFragment.class);
        View v = viewer.getView();
        // The source row is shown, with the front camera text.
        assertEquals(View.VISIBLE, v.findViewById(ViewIds.imageViewermediaFromBaseView).getVisibility());
        assertEquals(app.getString(R.string.story_shower_story_from_front_camera_text),
                ((TextView) v.findViewById(ViewIds.imageViewermediaFromTextView)).getText().toString());
        View photo = v.findViewById(ViewIds.imageViewerImageView);
        // The error drawable's ConstantState tells an image that failed to load apart from one
        // that loaded.
        Object error = ContextCompat.getDrawable(app, R.drawable.image_error).getConstantState();
        assertTrue(waitFor(() -> photo.getHeight() > 0 && ((ImageView) photo).getDrawable() != null
                && ((ImageView) photo).getDrawable().getConstantState() != error));
        // A tap hides the header and sets the window's FLAG_FULLSCREEN bit (1024); a second tap
        // shows the header again.
        tap(photo);
        assertEquals(View.GONE, v.findViewById(ViewIds.imageViewerHeaderView).getVisibility());
        assertTrue((app.getWindow().getAttributes().flags & 1024) != 0);
        tap(photo);
        assertEquals(View.VISIBLE, v.findViewById(ViewIds.imageViewerHeaderView).getVisibility());
        View pull = v.findViewById(ViewIds.imageViewerPullDonwView);
        // Dragging the pull-down view over 90% of its height closes the viewer.
        drag(pull, (int) (pull.getHeight() * 0.9f));
        assertTrue(waitFor(() -> viewer.getView() == null));
    }

    // ---- helpers

    /** Hears the message a story composer posts on the bus. */
    public static final class Posted {
        /**
         * The last event the bus delivered to on; null until one arrives.
         */
        com.eltenia.android.Background.Events.EventBusMessage message;

        /**
         * EventBus finds this public method through the annotation and calls it for each
         * EventBusMessage posted while registered.
         */
        @org.greenrobot.eventbus.Subscribe
        public void on(com.eltenia.android.Background.Events.EventBusMessage e) {
            message = e;
        }
    }

    /**
     * Maps each auth code that user created to its user name; static, so it lasts across tests in
     * one run.
     */
    private static final java.util.Map<String, String> NAMES = new java.util.HashMap<>();

    /**
     * Under 100000000 in base 36, which needs at most six digits since 36^5 is 60466176, plus the
     * running seq so repeated clock values still differ.
     */
    private static String uniq() {
        return Long.toString(System.nanoTime() % 100000000L, 36) + (seq++);
    }

    /**
     * Null for a code that user did not create in this run.
     */
    private static String nameOf(String code) {
        return NAMES.get(code);
    }

    /** Registers a user on the backend; returns its auth code. */
    private static String user(String name, int gender) throws Exception {
        // The code is derived from the name, so a unique name gives a unique account.
        String code = "code-" + name;
        // getData is sent first with the new code, then setRegister sets its name and gender.
        post("AppMain/getData", "{\"auth_code\":\"" + code + "\"}");
        post("AppAuth/setRegister", "{\"auth_code\":\"" + code + "\",\"username\":\"" + name + "\",\"gender\":" + gender + "}");
        NAMES.put(code, name);
        return code;
    }

    /**
     * The backend's getData reply for this account, parsed as a JSON object; tests read id, story
     * and count fields from it.
     */
    private static JsonObject system(String code) throws Exception {
        return new JsonParser().parse(post("AppMain/getData", "{\"auth_code\":\"" + code + "\"}")).getAsJsonObject();
    }

    /**
     * -1 on any failure, so a waitFor on an exact count keeps polling instead of throwing.
     */
    private static int likes(String code) {
        try {
            return system(code).get("story_like_count").getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Sends the sealed JSON as a form field named token, URL-encoded so the envelope survives form
     * encoding.
     */
    private static String post(String path, String json) throws Exception {
        byte[] body = ("token=" + URLEncoder.encode(Token.seal(json), "UTF-8")).getBytes(StandardCharsets.UTF_8);
        return send(path, "application/x-www-form-urlencoded", body);
    }

    /** An image story for the user with this auth code, as the upload service sends it. */
    private static void story(String code) throws Exception {
        // story_from 2 and story_type 0, the same values the viewer tests check for an image from
        // the gallery.
        upload("AppStoryWall/setNewStory", "{\"auth_code\":\"" + code + "\",\"story_from\":2,\"story_type\":0}");
    }

    /** A multipart post with one PNG as image_file (or as each named file); returns the reply's data. */
    private static String upload(String path, String json, String... files) throws Exception {
        // A unique boundary, so the marker does not clash across uploads.
        String b = "bnd" + uniq();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String token = Token.seal(json);
        // The token part comes first, in the same envelope post uses.
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n").getBytes(StandardCharsets.UTF_8));
        // With no names given, one part named image_file; otherwise one part per given name, each
        // with the same PNG.
        for (String file : files.length == 0 ? new String[] {"image_file"} : files) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + file + "\"; filename=\"s.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(Base64.getDecoder().decode(PNG));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary ends with two dashes.
        out.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        String reply = send(path, "multipart/form-data; boundary=" + b, out.toByteArray());
        // Only the reply's data field is returned; a reply without it makes this throw.
        return new JsonParser().parse(reply).getAsJsonObject().get("data").getAsString();
    }

    private static String send(String path, String type, byte[] body) throws Exception {
        // Every request goes to the app's configured server URL, which is the local backend here.
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.serverUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body);
        }
        // For status 400 and above, HttpURLConnection throws from getInputStream, so the error
        // stream is read and the body returned either way.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (InputStream i = in) {
            // Reads the whole reply as UTF-8 and closes the stream.
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private StoryWallFragment start(String name) throws Exception {
        // Registers a new gender-1 user with this name and signs in as it.
        return start(user(name, 1), true);
    }

    /** Starts the app signed in with this registered account's code; returns the wall tab once loaded. */
    private StoryWallFragment start(String code, boolean unused) throws Exception {
        // The auth code is written to the app's preferences with commit before the activity is
        // built, so AppMain finds it during setup.
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(PreferencesEnum.PREF_NAME.getPVal(), Context.MODE_PRIVATE).edit()
                .putString(PreferencesEnum.SHARED_AUTH_CODE.getPVal(), code).commit();
        // Grants camera, audio and storage permissions up front, so no permission prompt stops the
        // screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes the activity through create, start, resume and visible; controller then
        // serves tearDown and the other helpers.
        controller = Robolectric.buildActivity(AppMain.class).setup();
        StoryWallFragment wall = waitForFragment(StoryWallFragment.class);
        // Returns only once the wall has a view and has finished its first load.
        assertTrue(waitFor(() -> wall.getView() != null && !wall.isLoading));
        return wall;
    }

    /**
     * The cast at the end is checked by isInstance.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitForFragment(Class<T> type) {
        // A one-slot array, because a lambda cannot assign a local variable.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                // Only fragments with a view count, so one still being created or already torn
                // down is skipped.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        // Fails with the type's name when nothing matched within the wait.
        assertNotNull(type.getSimpleName() + " shown", found[0]);
        return (T) found[0];
    }

    private static RecyclerView list(StoryWallFragment wall) {
        // The single RecyclerView that holds both grid rows and search rows.
        return wall.getView().findViewById(ViewIds.storyWallRecyclerView);
    }

    /** The wall row (grid or search) showing this user name, or null. */
    private static View rowNamed(StoryWallFragment wall, String name) {
        // Measuring and laying out at 1080 by 5000 makes the RecyclerView bind rows for that area
        // before the search; rows beyond it are not found.
        RecyclerView list = list(wall);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(ViewIds.storyWallRowUsernameView);
            // Grid rows and search rows use different name views, so both are tried.
            if (t == null) t = row.findViewById(ViewIds.storyWallSearchRowUsernameView);
            if (t != null && name.equals(t.getText().toString())) return row;
        }
        return null;
    }

    private static boolean ring(View row, int drawable) {
        View image = row.findViewById(ViewIds.storyWallSearchRowImageView);
        // Drawables loaded from the same resource share a ConstantState through the resource
        // cache, so identity tells which resource is the image's background.
        return image.getBackground().getConstantState()
                == ContextCompat.getDrawable(image.getContext(), drawable).getConstantState();
    }

    /** The user with this id online: a socket.io client with the app's token envelope. */
    private static com.github.nkzawa.socketio.client.Socket peerSocket(int id) throws Exception {
        com.github.nkzawa.socketio.client.IO.Options o = new com.github.nkzawa.socketio.client.IO.Options();
        // forceNew gives this peer its own connection instead of sharing one with other clients to
        // the same address.
        o.forceNew = true;
        // The socket address carries a sealed token with this user's id, so the backend treats the
        // socket as that user.
        com.github.nkzawa.socketio.client.Socket s = com.github.nkzawa.socketio.client.IO.socket(AppUtils.INSTANCE.getSocketUrl() + "?token="
                + URLEncoder.encode(Token.seal("{\"id\":" + id + "}"), "UTF-8"), o);
        java.util.concurrent.atomic.AtomicBoolean up = new java.util.concurrent.atomic.AtomicBoolean();
        s.on(com.github.nkzawa.socketio.client.Socket.EVENT_CONNECT, a -> up.set(true));
        s.connect();
        // Waits up to 10 s for the connect event; the socket is returned even if it has not
        // connected.
        waitFor(up::get);
        return s;
    }

    private static String followed(String code) {
        try {
            // The comma-separated followed_list wrapped in commas; "" when the read fails.
            return "," + system(code).get("followed_list").getAsString() + ",";
        } catch (Exception e) {
            return "";
        }
    }

    /** Reports of this kind against this user the backend has kept. */
    private static int reports(String kind, int target) {
        // -1 when the reflection fails, so waitFor keeps polling.
        try {
            int n = 0;
            // Reads TestBackend's store and its reports list by reflection.
            for (Object r : (java.util.List<?>) TestBackend.field(TestBackend.field(TestBackend.start(), "store"), "reports")) {
                // The trailing comma keeps target=1 from matching a report for target 12.
                if (r.toString().contains("kind=" + kind + ",") && r.toString().contains("target=" + target + ",")) n++;
            }
            return n;
        } catch (Exception e) {
            return -1;
        }
    }

    private static android.content.SharedPreferences prefs() {
        // The same preferences file the app reads its auth code and upload status from.
        return RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesEnum.PREF_NAME.getPVal(), Context.MODE_PRIVATE);
    }

    /** An upload the story maker left in preferences, as TalriVoMain stores it. */
    private static void pendingUpload() {
        // Status flag, source 2, type 0 and an image path that the wall reads as a pending upload.
        prefs().edit().putBoolean(PreferencesEnum.SHARED_STORY_STATUS.getPVal(), true)
                .putInt(PreferencesEnum.SHARED_STORY_FROM.getPVal(), 2).putInt(PreferencesEnum.SHARED_STORY_TYPE.getPVal(), 0)
                .putString(PreferencesEnum.SHARED_STORY_IMAGE_URL.getPVal(), "/nonexistent.png").commit();
    }

    /** A status step as the upload service reports it. */
    private static void status(StoryWallFragment wall, StoryStatusEnum step, int process) {
        // A negative process means no bundle, as for steps that carry no progress.
        Bundle b = null;
        if (process >= 0) {
            b = new Bundle();
            b.putInt("process", process);
        }
        // Sent straight to the upload panel's result receiver, the way the upload service reports
        // its steps.
        wall.storyWallExecute.receiver.send(step.getCode(), b);
        // Lets the panel's update run before the caller asserts.
        idle();
    }

    private static StoryShowerItemFragment currentPage(StoryShowerFragment shower) {
        // The first child page that is resumed and has a view is taken as the one on screen; null
        // while none is.
        for (Fragment f : shower.getChildFragmentManager().getFragments()) {
            if (f instanceof StoryShowerItemFragment && f.isResumed() && f.getView() != null) return (StoryShowerItemFragment) f;
        }
        return null;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the centre of the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle();
    }

    /** A slow drag down from the top of the view by dy pixels. */
    private static void drag(View v, int dy) {
        // With dy 900, each of the 20 moves goes 45 px further, ending at y 910 after 1.1 s.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, 10 + dy * i / 20f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 10 + dy, 0));
        idle();
    }

    /**
     * Advances the paused main looper by 50 ms, running what is due in that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A hardware key, down and up, through the window's input stages: before the input method, then to the focused view. */
    static void key(View inWindow, int keyCode) {
        // The root view's parent is passed to dispatchInputEvent by reflection, so the key follows
        // the path a real key would take.
        Object root = inWindow.getRootView().getParent(); // the window's ViewRootImpl
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(root, "dispatchInputEvent",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.view.InputEvent.class, new KeyEvent(action, keyCode)));
        }
        // Lets the work posted by the key handling run before the caller asserts.
        idle();
    }

    private static boolean waitFor(BooleanSupplier cond) {
        // Ten seconds by default.
        return waitFor(cond, 10000);
    }

    private static boolean waitFor(BooleanSupplier cond, long ms) {
        // Real time bounds the wait, while each pass also advances the main looper's clock by 20
        // ms and runs what is due.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return true;
            try {
                // The short real sleep lets background threads, such as network replies, make
                // progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not met.
                return false;
            }
        }
        // One last check after the deadline; with a condition that is always false, the call
        // serves as a timed pause that keeps the looper running.
        return cond.getAsBoolean();
    }
}
