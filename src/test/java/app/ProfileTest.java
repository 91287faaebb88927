package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import app.config.AppUtils;
import app.socket.ChatSocket;
import app.state.AppState;
import server.Token;

/** The profile tab, user detail, follow list, block list, edit and store, through AppMain. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private AppMain app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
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
        String name = signIn();
        assertEquals(name, text(R.id.profileUsernameTextView));
        assertEquals("0", text(R.id.profileFollowerCountTextView));
        assertEquals("0", text(R.id.profileImageGalleryCountTextView));

        click(R.id.profileEditButtonView);
        assertTrue(waitFor(() -> app.findViewById(R.id.editMainEditTextView) != null));
        ((EditText) app.findViewById(R.id.editMainEditTextView)).setText("hello there");
        click(R.id.editMainUpdateButtonView);
        assertTrue(waitFor(() -> "hello there".equals(text(R.id.profileInfoTextView))));
        assertTrue(waitFor(() -> app.findViewById(R.id.editMainEditTextView) == null));
    }

    // ---- helpers ----

    /** Opens a user detail the way the follow list and conversations do. */
    private void showUserDetail(int id, String name) {
        app.onShowFragment(new app.ui.userdetail.UserDetailFragment(id, name, (short) 0, null), true, false,
                com.eltenia.android.Background.Enums.AnimEnum.ENTER_BOTTOM, com.eltenia.android.Background.Enums.AnimEnum.EXIT_BOTTOM,
                com.eltenia.android.Background.Enums.FragmentEnum.USER_DETAIL_FRAGMENT);
    }

    /** Starts AppMain, registers a fresh user and opens the profile tab. */
    private String signIn() throws Exception {
        app = Robolectric.buildActivity(AppMain.class).setup().get();
        EditText nameField = waitView(R.id.registerUsernameEditTextView);
        String name = "p" + UUID.randomUUID().toString().substring(0, 8);
        nameField.setText(name);
        click(R.id.registerMaleButtonView);
        assertTrue(waitFor(() -> app.findViewById(R.id.registerCompleteButtonView).isClickable()));
        click(R.id.registerCompleteButtonView);
        assertTrue(waitFor(() -> app.findViewById(R.id.mainProfileButtonView) != null && app.findViewById(R.id.registerUsernameEditTextView) == null));
        assertTrue(waitFor(() -> ((androidx.viewpager.widget.ViewPager) app.findViewById(R.id.mainViewPager)).getAdapter() != null));
        click(R.id.mainProfileButtonView);
        boolean shown = waitFor(() -> app.findViewById(R.id.profileUsernameTextView) != null && name.equals(text(R.id.profileUsernameTextView)));
        assertTrue("profile: " + text(R.id.profileUsernameTextView) + " state " + AppState.username + " pager "
                + ((androidx.viewpager.widget.ViewPager) app.findViewById(R.id.mainViewPager)).getCurrentItem(), shown);
        return name;
    }

    private int newUser(String name) throws Exception {
        return newUser(name, UUID.randomUUID().toString());
    }

    /** A second user on the backend: signs in with a new code and registers. */
    private static int newUser(String name, String code) throws Exception {
        post("AppMain/getData", code, "\"gcm\":\"\"");
        String reply = post("AppAuth/setRegister", code, "\"username\":\"" + name + "\",\"gender\":1");
        String data = new com.google.gson.JsonParser().parse(reply).getAsJsonObject().get("data").getAsString();
        return new com.google.gson.JsonParser().parse(data).getAsJsonObject().get("id").getAsInt();
    }

    private static String post(String path, String code, String fields) throws Exception {
        String token = Token.seal("{\"auth_code\":\"" + code + "\"," + fields + "}");
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.serverUrl + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return new String((c.getErrorStream() != null ? c.getErrorStream() : c.getInputStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Adds one image to a backend user's gallery with a multipart post. */
    private static void upload(String code) throws Exception {
        String b = "xyzBOUNDARY";
        String token = Token.seal("{\"auth_code\":\"" + code + "\"}");
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.serverUrl + "AppProfile/uploadImageToGallery").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"image_file\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPG\r\n"
                + "--" + b + "--\r\n";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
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
        assertTrue(waitFor(() -> app.findViewById(id) != null && app.findViewById(id).isShown()));
        return (T) app.findViewById(id);
    }

    private void click(int id) throws InterruptedException {
        View v = waitView(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void confirm() throws InterruptedException {
        assertTrue(waitFor(() -> latestDialog() != null && latestDialog().isShowing()));
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private android.app.Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    private void back() throws InterruptedException {
        app.onBackPressed();
        idle(600);
    }

    private String text(int id) {
        View v = app.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private boolean visible(int id) {
        View v = app.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static String lastPopup() {
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1)).getText().toString();
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
