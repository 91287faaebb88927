package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.AppMain;
import com.eltenia.android.Background.Enums.PreferencesEnum;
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

import app.TestBackend;
import app.config.AppUtils;
import app.main.ViewIds;
import app.socket.ChatSocket;
import app.state.AppState;
import app.story.execute.StoryWallFragment;
import app.story.shower.StoryShowerFragment;
import app.ui.filter.FilterFragment;
import server.Token;

/** The story wall tab, its search and filter, the own-story panel and the story viewer. */
@RunWith(RobolectricTestRunner.class)
public class StoryWallTest {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private static int seq;

    private ActivityController<AppMain> controller;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // The socket client keeps one connection per address: the last test's must close, so the
        // next sign-in connects again and its connect builds the main screen.
        AppState.premiumUntil = 0;
        AppState.likedStoryIds.clear();
    }

    @org.junit.After
    public void tearDown() {
        if (controller != null) controller.pause();
        TestBackend.leave(controller == null ? null : controller.get());
    }


    // ---- the wall

    @Test
    public void wallListsAnotherUsersStory() throws Exception {
        String other = user("Wo" + uniq(), 1);
        story(other);
        StoryWallFragment wall = start("Wa" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        assertTrue(list(wall).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.GONE, wall.getView().findViewById(ViewIds.storyWallLoaderView).getVisibility());
    }

    @Test
    public void searchOfThreeCharactersListsUsersAndClearingReloadsTheWall() throws Exception {
        String tag = uniq();
        String other = user("Sx" + tag, 1); // no story: only a search finds this user
        StoryWallFragment wall = start("Sa" + uniq());
        waitFor(() -> !wall.isLoading);
        TextView search = wall.getView().findViewById(ViewIds.searchEditTextView);

        search.setText("Sx");
        search.onEditorAction(3);
        idle();
        assertFalse("fewer than 3 characters do not search", wall.isLoading || wall.adapter.isSearchMode);

        search.setText("Sx" + tag);
        search.onEditorAction(3);
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        assertTrue(wall.adapter.isSearchMode);

        wall.getView().findViewById(ViewIds.searchCloseButtonView).performClick();
        assertTrue(waitFor(() -> !wall.isLoading));
        assertFalse(wall.adapter.isSearchMode);
        assertEquals(null, rowNamed(wall, nameOf(other)));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void filterByGenderReloadsTheWall() throws Exception {
        String male = user("Fm" + uniq(), 1);
        String female = user("Ff" + uniq(), 2);
        story(male);
        story(female);
        StoryWallFragment wall = start("Fa" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(male)) != null && rowNamed(wall, nameOf(female)) != null));
        AppState.premiumUntil = AppState.currentTime + 3600; // the test's own purchase

        wall.getView().findViewById(ViewIds.storyWallFilterButtonView).performClick();
        FilterFragment filter = waitForFragment(FilterFragment.class);
        filter.getView().findViewById(ViewIds.filterFemaleButtonView).performClick();
        filter.getView().findViewById(ViewIds.filterDoneButtonView).performClick();

        assertTrue(waitFor(() -> !wall.isLoading && rowNamed(wall, nameOf(female)) != null));
        assertEquals(null, rowNamed(wall, nameOf(male)));
    }

    @Test
    public void filterWithoutPremiumOpensTheStore() throws Exception {
        StoryWallFragment wall = start("Fs" + uniq());
        wall.getView().findViewById(ViewIds.storyWallFilterButtonView).performClick();
        FilterFragment filter = waitForFragment(FilterFragment.class);
        filter.getView().findViewById(ViewIds.filterMaleButtonView).performClick();
        filter.getView().findViewById(ViewIds.filterDoneButtonView).performClick();
        assertNotNull(waitForFragment(app.billing.StoreFragment.class));
    }

    @Test
    public void aReplyAfterTheViewIsGoneLeavesTheWallAbleToLoad() throws Exception {
        String other = user("Lo" + uniq(), 1);
        StoryWallFragment wall = start("La" + uniq());
        waitFor(() -> !wall.isLoading);
        story(other);
        wall.reloadStories();
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().detach(wall).commitNow();
        waitFor(() -> false, 1500); // the reply comes while the view is gone
        activity.getSupportFragmentManager().beginTransaction().attach(wall).commitNow();
        assertTrue(waitFor(() -> wall.getView() != null && rowNamed(wall, nameOf(other)) != null));
    }

    // ---- own story panel

    @Test
    public void ownStoryIsDeletedByLongPress() throws Exception {
        String me = "Od" + uniq();
        String code = user(me, 1);
        story(code);
        StoryWallFragment wall = start(code, false);
        View root = controller.get().getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.storyWallCreatedStoryView).getVisibility());

        root.findViewById(ViewIds.storyWallCreatedStoryImageBaseView).performLongClick();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> {
            try {
                return system(code).get("story_datetime").getAsLong() == 0;
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue(waitFor(() -> root.findViewById(ViewIds.storyWallCreateStoryButtonView).getVisibility() == View.VISIBLE));
    }

    // ---- story viewer and like

    @Test
    public void storyOpensInTheViewerAndLikeToggles() throws Exception {
        String other = user("Vo" + uniq(), 2);
        story(other);
        StoryWallFragment wall = start("Va" + uniq());
        assertTrue(waitFor(() -> rowNamed(wall, nameOf(other)) != null));
        rowNamed(wall, nameOf(other)).performClick();
        StoryShowerFragment shower = waitForFragment(StoryShowerFragment.class);
        assertTrue(waitFor(() -> controller.get().findViewById(ViewIds.storyShowerItemLikeButtonView) != null));
        TextView name = controller.get().findViewById(ViewIds.storyShowerItemUsernameTextView);
        assertEquals(nameOf(other), name.getText().toString());

        controller.get().findViewById(ViewIds.storyShowerItemLikeButtonView).performClick();
        assertTrue(waitFor(() -> likes(other) == 1));
        controller.get().findViewById(ViewIds.storyShowerItemLikeButtonView).performClick();
        assertTrue(waitFor(() -> likes(other) == 0));
        assertNotNull(shower);
    }

    // ---- image viewer

    @Test
    public void galleryImageOpensInTheImageViewer() throws Exception {
        String me = "Ig" + uniq();
        String code = user(me, 1);
        upload("AppProfile/uploadImageToGallery", "{\"auth_code\":\"" + code + "\"}");
        start(code, false);
        Fragment profile = waitForFragment(app.profile.ProfileFragment.class);
        RecyclerView gallery = profile.getView().findViewById(ViewIds.profileImageGalleryRecyclerView);
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 1080, 2000);
        gallery.getChildAt(0).findViewById(ViewIds.imageGalleryMediaView).performClick();

        app.imageviewer.ImageViewerFragment viewer = waitForFragment(app.imageviewer.ImageViewerFragment.class);
        TextView name = viewer.getView().findViewById(ViewIds.imageViewerUsernameTextView);
        assertEquals(me, name.getText().toString());
        viewer.getView().findViewById(ViewIds.imageViewerCloseButtonView).performClick();
        assertTrue(waitFor(() -> viewer.getView() == null));
    }

    // ---- helpers

    private static final java.util.Map<String, String> NAMES = new java.util.HashMap<>();

    private static String uniq() {
        return Long.toString(System.nanoTime() % 100000000L, 36) + (seq++);
    }

    private static String nameOf(String code) {
        return NAMES.get(code);
    }

    /** Registers a user on the backend; returns its auth code. */
    private static String user(String name, int gender) throws Exception {
        String code = "code-" + name;
        post("AppMain/getData", "{\"auth_code\":\"" + code + "\"}");
        post("AppAuth/setRegister", "{\"auth_code\":\"" + code + "\",\"username\":\"" + name + "\",\"gender\":" + gender + "}");
        NAMES.put(code, name);
        return code;
    }

    private static JsonObject system(String code) throws Exception {
        return new JsonParser().parse(post("AppMain/getData", "{\"auth_code\":\"" + code + "\"}")).getAsJsonObject();
    }

    private static int likes(String code) {
        try {
            return system(code).get("story_like_count").getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }

    private static String post(String path, String json) throws Exception {
        byte[] body = ("token=" + URLEncoder.encode(Token.seal(json), "UTF-8")).getBytes(StandardCharsets.UTF_8);
        return send(path, "application/x-www-form-urlencoded", body);
    }

    /** An image story for the user with this auth code, as the upload service sends it. */
    private static void story(String code) throws Exception {
        upload("AppStoryWall/setNewStory", "{\"auth_code\":\"" + code + "\",\"story_from\":2,\"story_type\":0}");
    }

    /** A multipart post with one PNG as image_file; returns the reply's data. */
    private static String upload(String path, String json) throws Exception {
        String b = "bnd" + uniq();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String token = Token.seal(json);
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"image_file\"; filename=\"s.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(Base64.getDecoder().decode(PNG));
        out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        String reply = send(path, "multipart/form-data; boundary=" + b, out.toByteArray());
        return new JsonParser().parse(reply).getAsJsonObject().get("data").getAsString();
    }

    private static String send(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.serverUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body);
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private StoryWallFragment start(String name) throws Exception {
        return start(user(name, 1), true);
    }

    /** Starts the app signed in with this registered account's code; returns the wall tab once loaded. */
    private StoryWallFragment start(String code, boolean unused) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(PreferencesEnum.PREF_NAME.getPVal(), Context.MODE_PRIVATE).edit()
                .putString(PreferencesEnum.SHARED_AUTH_CODE.getPVal(), code).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(AppMain.class).setup();
        StoryWallFragment wall = waitForFragment(StoryWallFragment.class);
        assertTrue(waitFor(() -> wall.getView() != null && !wall.isLoading));
        return wall;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitForFragment(Class<T> type) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(type.getSimpleName() + " shown", found[0]);
        return (T) found[0];
    }

    private static RecyclerView list(StoryWallFragment wall) {
        return wall.getView().findViewById(ViewIds.storyWallRecyclerView);
    }

    /** The wall row (grid or search) showing this user name, or null. */
    private static View rowNamed(StoryWallFragment wall, String name) {
        RecyclerView list = list(wall);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(ViewIds.storyWallRowUsernameView);
            if (t == null) t = row.findViewById(ViewIds.storyWallSearchRowUsernameView);
            if (t != null && name.equals(t.getText().toString())) return row;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean waitFor(BooleanSupplier cond) {
        return waitFor(cond, 10000);
    }

    private static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return cond.getAsBoolean();
    }
}
