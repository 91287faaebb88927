/*
 * Drives AppMain under Robolectric against TestBackend, from the first start through sign-in,
 * register, freeze and suspend screens, permissions, live socket messages, push and settings.
 * setUp resets the static app state, so every test signs in from nothing. The helpers then build
 * the activity, register accounts through the app's own ApiRequest and open a second user's socket
 * with send. Everything asynchronous is awaited with loop, which pumps the main looper in 100 ms
 * steps and sleeps briefly between steps so the backend and network threads can answer. tearDown
 * closes that second socket, pauses the activity and hands it to TestBackend.leave.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.TestBackend;
import app.block.BlockFragment;
import app.call.incoming.IncomingCallFragment;
import app.messagedetail.MessageDetailFragment;
import app.permission.PermissionFragment;
import app.suspend.SuspendFragment;
import app.database.DatabaseHelper;
import app.freeze.FreezeFragment;
import app.network.api.ApiRequest;
import app.register.RegisterFragment;
import app.settings.SettingFragment;
import app.socket.ChatSocket;
import app.state.AppState;

import com.eltenia.android.AppMain;
import com.eltenia.android.Background.Compress.CompressMain;
import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Background.Enums.FragmentEnum;
import com.eltenia.android.Background.Enums.PreferencesEnum;
import com.eltenia.android.Background.GCMService.GCMServiceMain;
import com.eltenia.android.Background.Models.ModelMessage;
import com.eltenia.android.R;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Start, sign-in, register, freeze, main screen, live socket message, push and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Counter appended to every generated name, so two names built in the same nanoTime remainder
     * still differ.
     */
    private static int seq;
    /**
     * The activity under test; tearDown pauses it and passes it to leave, and it is null when a
     * test has destroyed the activity itself.
     */
    private ActivityController<AppMain> controller;
    /**
     * The second user's socket, opened by send; each send replaces the previous one.
     */
    private Socket other;

    @Before
    public void setUp() throws Exception {
        // Must come first: it re-points the addresses and drops the previous test's socket before
        // any state is reset.
        TestBackend.start();
        // Static AppState survives between tests in the same JVM, so it is cleared here to make
        // each start sign in as a fresh install.
        AppState.authCode = "";
        AppState.currentTime = 0;
        AppState.registeredDate = "";
        AppState.userId = 0;
        // Clearing the singleton makes DatabaseHelper.getInstance build its database for this
        // test's application.
        DatabaseHelper.instance = null;
        // Granting these up front lets start() get past the permission check; the permission tests
        // deny CAMERA again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (other != null) other.disconnect();
        // the paused activity's clock stops
        if (controller != null) controller.pause();
        // A test that destroyed its activity sets controller to null, and leave then skips the bus
        // step.
        TestBackend.leave(controller == null ? null : controller.get());
    }

    @Test
    public void freshInstallSignsInToRegisterScreenAndSavesTheCodeOnlyAfterRegistering() {
        AppMain app = start();
        assertTrue(top(app) instanceof RegisterFragment);
        // The sign-in has produced a code in memory, but nothing is stored until registration
        // succeeds.
        assertFalse(AppState.authCode.isEmpty());
        assertEquals("", storedCode());

        register(app, name("reg"));

        assertEquals(AppState.authCode, storedCode());
        assertTrue(AppState.userId > 0);
        // the register answer sets the clock and the registration date
        assertTrue(Math.abs(AppState.currentTime - System.currentTimeMillis() / 1000) < 60);
        assertFalse(AppState.registeredDate.isEmpty());
        assertNotNull(ChatSocket.instance);
        // The main pager has three tabs, and the profile button selects index 2, the last one.
        assertEquals(3, pager(app).getAdapter().getCount());
        app.findViewById(R.id.mainProfileButtonView).performClick();
        assertEquals(2, pager(app).getCurrentItem());
    }

    @Test
    public void registerRefusesShortAndTakenNames() {
        String taken = name("taken");
        // The name is first taken by a different account under another code, so the app's later
        // availability check for it must be refused.
        registerOnBackend("other-" + taken, taken);
        AppMain app = start();
        RegisterFragment reg = (RegisterFragment) top(app);
        EditText field = reg.requireView().findViewById(R.id.registerUsernameEditTextView);
        TextView status = reg.requireView().findViewById(R.id.registerUsernameStatusTextView);
        String refused = app.getString(R.string.register_username_not_avaible_text);

        field.setText("ab");
        // Waits until the refused text is both set and shown, since the status view may become
        // visible and receive its text at different moments.
        loop(() -> refused.contentEquals(status.getText()) && status.isShown());
        assertEquals(refused, status.getText().toString());

        field.setText(taken);
        // A predicate that is always false turns loop into a fixed 700 ms pump, giving the check
        // for the new name time to go out and come back.
        loop(() -> false, 700);
        loop(() -> status.isShown());
        assertEquals(refused, status.getText().toString());
        // The fragment keeps a name only after the backend has accepted it, so a refused name
        // leaves username empty.
        assertEquals("", reg.username);
    }

    @Test
    public void aLateAvailabilityReplyForAnEditedNameIsNotKept() throws Exception {
        AppMain app = start();
        RegisterFragment reg = (RegisterFragment) top(app);
        EditText field = reg.requireView().findViewById(R.id.registerUsernameEditTextView);
        TextView status = reg.requireView().findViewById(R.id.registerUsernameStatusTextView);

        field.setText(name("late"));
        // the check for that name goes out; its reply waits on the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Real sleep without pumping lets the backend reply arrive while its callback is still
        // queued on the main thread.
        Thread.sleep(1000);
        // The name is edited before that queued reply runs, so the reply now belongs to a name
        // that is no longer in the field.
        field.setText("ab");
        // Only now is the stale reply delivered; it must not fill username or show the available
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals("", reg.username);
        assertFalse(app.getString(R.string.register_username_avaible_text).contentEquals(status.getText()));
    }

    @Test
    public void storedCodeOfAFrozenAccountShowsTheFreezeScreenAndUnfreezingOpensTheMainScreen() {
        // The helper leaves AppState.authCode empty and the code stored, so this start signs in
        // from the stored code.
        String code = storeFrozenAccount("f", "frozen");

        AppMain app = start();
        assertTrue(top(app) instanceof FreezeFragment);
        assertEquals(code, AppState.authCode);
        // a message notification tapped before the main screen is built opens its conversation after
        controller.newIntent(new android.content.Intent(app, AppMain.class)
                .putExtra("bundle_id", com.eltenia.android.Background.Enums.BundleEnum.PUSH_NOTIFICATION_CALLBACK)
                .putExtra("id", 78).putExtra("username", "pusher").putExtra("image", (short) -1));
        assertTrue(top(app) instanceof FreezeFragment);

        top(app).requireView().findViewById(R.id.freezeActiveButtonView).performClick();
        loop(() -> pager(app).getAdapter() != null);
        assertEquals(3, pager(app).getAdapter().getCount());
        assertTrue(top(app) instanceof MessageDetailFragment);
    }

    @Test
    public void freezeScreenSurvivesTheActivityBeingRecreated() {
        storeFrozenAccount("r", "refrozen");
        start();

        // as after a rotation: the new activity signs in anew and shows a fresh freeze screen
        controller.recreate();
        AppMain app = controller.get();
        loop(() -> !app.foreground.fragments.isEmpty() && top(app) instanceof FreezeFragment);
        assertTrue(top(app) instanceof FreezeFragment);
        // Counting across the whole fragment manager proves that restored state has not left a
        // second freeze screen behind.
        assertEquals(1, app.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FreezeFragment).count());

        top(app).requireView().findViewById(R.id.freezeActiveButtonView).performClick();
        loop(() -> pager(app).getAdapter() != null);
        assertEquals(3, pager(app).getAdapter().getCount());
    }

    @Test
    public void deactivatingInSettingsShowsTheFreezeScreen() {
        AppMain app = start();
        register(app, name("deact"));
        // Profile tab, then its settings button, then the deactivate button, whose confirmation
        // dialog is accepted with the positive button.
        app.findViewById(R.id.mainProfileButtonView).performClick();
        app.findViewById(R.id.profileSettingButtonView).performClick();
        loop(() -> top(app) instanceof SettingFragment);
        top(app).requireView().findViewById(R.id.settingDeactiveAccountButtonView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loop(() -> top(app) instanceof FreezeFragment);
        assertTrue(top(app) instanceof FreezeFragment);
    }

    @Test
    public void liveMessageIsStoredAndMovesItsConversationToTheTop() throws Exception {
        AppMain app = start();
        register(app, name("live"));
        int me = AppState.userId;
        int a = registerOnBackend("a-" + name("a"), name("a"));
        int b = registerOnBackend("b-" + name("b"), name("b"));
        // The live list behind the second tab's adapter; the loops read it again on every check,
        // so updates show without fetching it anew.
        List<ModelMessage> rows = ((MainPagerAdapter) pager(app).getAdapter()).tabTwo.getAdapter().messages;

        send(a, me, "hello");
        // Trace: after a's "hello" there is one row. After b's "hi" there are two rows with b
        // first. After a's "again" there are still two rows, now with a first, one row per
        // conversation.
        loop(() -> rows.size() == 1);
        send(b, me, "hi");
        loop(() -> rows.size() == 2 && rows.get(0).getModId() == b);
        send(a, me, "again");
        loop(() -> rows.size() == 2 && rows.get(0).getModId() == a);

        assertEquals(a, rows.get(0).getModId());
        assertEquals("again", rows.get(0).getModData());
        // The newest stored message must match the top row, so the list is persisted as well as
        // shown.
        ModelMessage stored = DatabaseHelper.getInstance(app).dao.getMessageList().get(0);
        assertEquals(a, stored.getModId());
        assertEquals("again", stored.getModData());
    }

    @Test
    public void statusUpdateOverTheSocketReachesTheConversationRow() throws Exception {
        AppMain app = start();
        register(app, name("stat"));
        int me = AppState.userId;
        int a = registerOnBackend("s-" + name("s"), name("s"));
        List<ModelMessage> rows = ((MainPagerAdapter) pager(app).getAdapter()).tabTwo.getAdapter().messages;
        send(a, me, "seen?");
        loop(() -> rows.size() == 1);
        // The row arrives with status 1; the sender then reports status 0 over its socket, and the
        // same row must change.
        assertEquals(1, rows.get(0).getModStatus());

        // Emitted on the socket that send left open, so send must have run first.
        other.emit("message_status_channel_app2server",
                new JSONObject().put("id", a).put("receiver", me).put("status", 0));
        loop(() -> rows.get(0).getModStatus() == 0);

        assertEquals(0, rows.get(0).getModStatus());
    }

    @Test
    public void suspendedAccountShowsTheSuspendScreenAndBackKeepsIt() throws Exception {
        String code = "susp-" + name("s");
        registerOnBackend(code, name("susp"));
        // Reaches into the backend by reflection: its store field, then the byCode map keyed by
        // account code. It sets the account's status byte to 2 directly, without any request.
        Object account = ((Map<?, ?>) TestBackend.field(TestBackend.field(TestBackend.start(), "store"), "byCode")).get(code);
        java.lang.reflect.Field status = account.getClass().getDeclaredField("status");
        status.setAccessible(true);
        status.setByte(account, (byte) 2);
        // Stores the code so the next start signs in as the suspended account.
        storeCode(code);

        AppMain app = start();
        loop(() -> top(app) instanceof SuspendFragment);
        app.onBackPressed();
        // Pumps for 500 ms so any screen change caused by back has time to take effect before the
        // checks.
        loop(() -> false, 500);
        assertTrue(top(app) instanceof SuspendFragment);
        assertFalse(app.isFinishing());
    }

    @Test
    public void noAnswerToTheSignInShowsTheRetryPopup() throws Exception {
        String code = "lost-" + name("l");
        registerOnBackend(code, name("lost"));
        storeCode(code);
        // same host and port, so the network check passes, but no such path
        app.config.AppUtils.serverUrl = TestBackend.start().serverUrl() + "gone/";
        // Builds the activity directly, because start() would wait its full 30 seconds for a
        // screen that never appears.
        controller = Robolectric.buildActivity(AppMain.class).setup();
        AppMain app = controller.get();
        loop(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.later_error_text),
                TestBackend.lastPopup());
        // No adapter means the main screen was never built.
        assertEquals(null, pager(app).getAdapter());
    }

    @Test
    public void missingPermissionShowsItsRowAndRequestsItThenGrantingSignsIn() {
        // Withdraws the CAMERA grant made in setUp, so the start-up check finds a missing
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AppMain app = start();
        loop(() -> top(app) instanceof PermissionFragment);
        PermissionFragment perms = (PermissionFragment) top(app);
        TextView camRow = perms.requireView().findViewById(R.id.camPermsStatusView);
        TextView netRow = perms.requireView().findViewById(R.id.networkPermsStatusView);
        // the rows are set once the screen's own network check has answered
        loop(() -> app.getString(R.string.check_icon).equals(netRow.getText().toString()));
        assertEquals(app.getString(R.string.close_icon), camRow.getText().toString());
        assertEquals(app.getString(R.string.check_icon), netRow.getText().toString());
        // The screen has asked the system for CAMERA, the only denied permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);

        // denied for good: no rationale is due, so the app settings open with the hint
        perms.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {-1});
        // With the grant refused and no rationale due, the screen opens the app-details settings
        // page and shows the must-grant popup.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.permission_must_grant_text), TestBackend.lastPopup());

        // The shadow grant comes first, so the screen's recheck after the granted result (0) finds
        // CAMERA held. Its row turns to the check icon and sign-in continues to registration.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        perms.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        assertEquals(app.getString(R.string.check_icon), camRow.getText().toString());
        loop(() -> top(app) instanceof RegisterFragment);
        assertTrue(top(app) instanceof RegisterFragment);
    }

    @Test
    public void permissionScreenLeftBeforeItsNetworkCheckAnswersDoesNotCrash() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        List<Runnable> held = new java.util.ArrayList<>();
        // AsyncTask work is collected in held instead of running, so the test decides when the
        // start-up tasks and the network check run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            // The drain that follows runs the start-up tasks the activity queued, which lets it
            // reach the permission screen.
            controller = Robolectric.buildActivity(AppMain.class).setup();
            AppMain app = controller.get();
            while (!held.isEmpty()) held.remove(0).run();
            loop(() -> top(app) instanceof PermissionFragment);
            assertTrue(top(app) instanceof PermissionFragment);

            // the screen's own network check answers only after the app has been closed
            controller.pause().stop().destroy();
            // Cleared so tearDown does not pause an already destroyed activity.
            controller = null;
            while (!held.isEmpty()) held.remove(0).run();
            // After the held check runs, 300 ms of pumping delivers its result to the destroyed
            // screen; the test passes only if nothing throws.
            loop(() -> false, 300);
            assertTrue(app.isDestroyed());
        } finally {
            // Restores the default executor so later tests run AsyncTasks normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void incomingCallOverTheSocketShowsTheIncomingCallScreen() throws Exception {
        AppMain app = start();
        register(app, name("callee"));
        int me = AppState.userId;
        int caller = registerOnBackend("c-" + name("c"), name("caller"));
        // The message exists only to open the caller's socket through send; the call event is then
        // emitted on that socket.
        send(caller, me, "calling");
        other.emit("call_channel_app2server", new JSONObject().put("id", caller).put("username", "caller")
                .put("image", -1).put("receiver", me).put("process", 0));
        loop(() -> top(app) instanceof IncomingCallFragment);
        // The incoming-call screen must carry the caller's id from the event.
        assertEquals(caller, ((IncomingCallFragment) top(app)).getCallerId());
    }

    @Test
    public void pushMessageIsStoredNotifiedStatusUpdatedAndItsTapOpensTheConversation() {
        AppMain app = start();
        register(app, name("tap"));
        Map<String, String> data = new HashMap<>();
        data.put("r_process", "0");
        data.put("r_type", "0");
        data.put("id", "78");
        data.put("username", "pusher");
        data.put("image", "-1");
        data.put("r_data", "pushed");
        data.put("r_from", "0");
        data.put("r_duration", "0");
        GCMServiceMain service = Robolectric.setupService(GCMServiceMain.class);
        // The first push carries a text message in conversation 78 and must be stored.
        service.onMessageReceived(new RemoteMessage(data));
        loop(() -> !DatabaseHelper.getInstance(service).dao.getMessageList().isEmpty());
        assertEquals("pushed", DatabaseHelper.getInstance(service).dao.getMessageList().get(0).getModData());
        // A row for conversation 78 is written straight through the dao with status 1. The next
        // push, with r_process "1" and r_status "0", must set the newest row's status to 0.
        DatabaseHelper.getInstance(service).dao.insertMessage(78, true, "mine", (byte) 0, (byte) 0, 0, false, (byte) 1, "2099-01-01 00:00:00");
        data.clear();
        data.put("r_process", "1");
        data.put("id", "78");
        data.put("r_status", "0");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, DatabaseHelper.getInstance(service).dao.getMessageList().get(0).getModStatus());

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected. Its content intent is replayed through newIntent,
        // as a tap would send it, and must open the conversation.
        assertEquals(1, shadowOf(nm).size());
        android.content.Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        controller.newIntent(tap);
        loop(() -> top(app) instanceof MessageDetailFragment);
        assertTrue(top(app) instanceof MessageDetailFragment);
    }

    @Test
    public void settingsDeleteConversationsOpenInfoPagesAndBlockList() throws Exception {
        AppMain app = start();
        register(app, name("set"));
        int a = registerOnBackend("d-" + name("d"), name("d"));
        send(a, AppState.userId, "to delete");
        // Waits until the socket message is stored, so the delete has something to remove.
        loop(() -> !DatabaseHelper.getInstance(app).dao.getMessageList().isEmpty());
        app.findViewById(R.id.mainProfileButtonView).performClick();
        app.findViewById(R.id.profileSettingButtonView).performClick();
        loop(() -> top(app) instanceof SettingFragment);
        View settings = top(app).requireView();
        // The version label must equal the installed package's versionName.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) settings.findViewById(R.id.settingVersionView)).getText().toString());

        settings.findViewById(R.id.settingDeleteConversationButtonView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs after the dialog is confirmed, and the wait is for the stored list to be
        // empty.
        loop(() -> DatabaseHelper.getInstance(app).dao.getMessageList().isEmpty());
        assertTrue(DatabaseHelper.getInstance(app).dao.getMessageList().isEmpty());

        settings.findViewById(R.id.settingInfo2ButtonView).performClick();
        android.content.Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, page.getAction());
        // The page opens as an ACTION_VIEW intent; on failure the assertion message shows the full
        // URL.
        assertTrue(page.getDataString(), page.getDataString().endsWith("/Info/app/3"));

        settings.findViewById(R.id.settingBlockButtonView).performClick();
        loop(() -> top(app) instanceof BlockFragment);
        assertTrue(top(app) instanceof BlockFragment);
    }

    @Test
    public void fragmentStackIgnoresADuplicateKeepsOneConversationAndBackFinishesWhenEmpty() {
        AppMain app = start();
        register(app, name("nav"));
        show(app, new SettingFragment(), FragmentEnum.SETTING_FRAGMENT);
        // Trace: Setting is pushed. A second Setting straight after it is ignored. Conversation 5
        // is pushed, then Setting again, since the top is now a conversation, giving 3.
        show(app, new SettingFragment(), FragmentEnum.SETTING_FRAGMENT);
        show(app, new MessageDetailFragment(5, "five", (short) -1), FragmentEnum.MESSAGE_DETAIL_FRAGMENT);
        show(app, new SettingFragment(), FragmentEnum.SETTING_FRAGMENT);
        assertEquals(3, app.foreground.fragments.size());

        MessageDetailFragment six = new MessageDetailFragment(6, "six", (short) -1);
        show(app, six, FragmentEnum.MESSAGE_DETAIL_FRAGMENT);
        // Opening conversation 6 leaves it as the only entry, so at most one conversation is ever
        // kept.
        assertEquals(1, app.foreground.fragments.size());
        assertEquals(six, top(app));

        // The first back empties the stack but keeps the activity; the second back, on an empty
        // stack, finishes it.
        app.onBackPressed();
        assertTrue(app.foreground.fragments.isEmpty());
        assertFalse(app.isFinishing());
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void serverClockHidesThePremiumIconWhenPremiumEnds() {
        AppMain app = start();
        register(app, name("clock"));
        long now = AppState.currentTime;
        // Premium is set to end 2 seconds after the server clock. After 500 ms of looper time the
        // icon is still shown.
        AppState.premiumUntil = now + 2;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View icon = app.findViewById(R.id.profilePremiumStatusIconView);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // 3000 more milliseconds of looper time advance the app clock by at least 3 seconds, past
        // the end, and the icon must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(AppState.currentTime >= now + 3);
        assertEquals(View.GONE, icon.getVisibility());
    }

    // ---- helpers ----

    private AppMain start() {
        controller = Robolectric.buildActivity(AppMain.class).setup();
        AppMain app = controller.get();
        // Any one of the five first screens ends the wait; if none appears in 30 seconds, start
        // returns anyway and the caller's asserts fail.
        loop(() -> pager(app).getAdapter() != null || top(app) instanceof RegisterFragment
                || top(app) instanceof FreezeFragment || top(app) instanceof SuspendFragment
                || top(app) instanceof PermissionFragment);
        return app;
    }

    private void register(AppMain app, String name) {
        // Precondition: the register screen is on top, so this runs straight after start() on a
        // fresh install.
        RegisterFragment reg = (RegisterFragment) top(app);
        ((EditText) reg.requireView().findViewById(R.id.registerUsernameEditTextView)).setText(name);
        reg.requireView().findViewById(R.id.registerFemaleButtonView).performClick();
        // Registration is pressed only after the backend has accepted the name and the fragment
        // has copied it into username.
        loop(() -> reg.username.equals(name));
        reg.requireView().findViewById(R.id.registerCompleteButtonView).performClick();
        loop(() -> pager(app).getAdapter() != null);
        assertNotNull(pager(app).getAdapter());
    }

    /** Registers another account on the backend through the app's own request; returns its id. */
    private int registerOnBackend(String code, String name) {
        String saved = AppState.authCode;
        // The app's own request sends the account code held in AppState, so the new account's code
        // is swapped in for one request and the app's code restored after.
        AppState.authCode = code;
        String data = post("AppAuth/setRegister", "username", name, "gender", 1, "gcm_code", "", "ip", "", "country_code", "");
        AppState.authCode = saved;
        try {
            return new JSONObject(data).getInt("id");
        } catch (Exception e) {
            // A reply without an id fails the test and shows the raw body.
            throw new AssertionError(data, e);
        }
    }

    private String post(String path, Object... kv) {
        // Arguments alternate key and value, and keys must be Strings. The TreeMap keeps them
        // sorted by key.
        TreeMap<String, Object> params = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        AtomicReference<String> answer = new AtomicReference<>();
        new ApiRequest(params, (status, data) -> {
            // The reply is recorded before the status is checked, so the waiting loop ends even
            // when the status assertion fails.
            answer.set(data);
            assertEquals(path + " " + data, 200, (int) status);
            // The callback is a Kotlin function, so it must return Unit.
            return kotlin.Unit.INSTANCE;
        }).execute(path);
        // Up to 30 seconds; with no reply, null is returned.
        loop(() -> answer.get() != null);
        return answer.get();
    }

    /** A second user sends a text message over the socket. */
    private void send(int from, int to, String text) throws Exception {
        // Only one second-user socket is open at a time.
        if (other != null) other.disconnect();
        // The token is encrypted with CompressMain and URL-encoded into the query, so the backend
        // sees the sender as the given id.
        JSONObject token = new JSONObject().put("id", from).put("block_list", "").put("type", 0)
                .put("rnd_number", 1234567);
        IO.Options opts = new IO.Options();
        // forceNew keeps this connection from sharing a cached manager with the app's own socket
        // to the same address.
        opts.forceNew = true;
        other = IO.socket(TestBackendUrl() + "?token="
                + URLEncoder.encode(CompressMain.INSTANCE.encrypt(token.toString()), "UTF-8"), opts);
        AtomicReference<Boolean> up = new AtomicReference<>(false);
        other.on(Socket.EVENT_CONNECT, args -> up.set(true));
        other.connect();
        // Emitting before the connect event fires could lose the message, so this waits for it.
        loop(up::get);
        other.emit("message_channel_app2server", new JSONObject().put("id", from).put("username", "")
                .put("image", -1).put("receiver", to).put("data", text).put("type", 0).put("from", 0)
                .put("duration", 0));
    }

    private static String TestBackendUrl() {
        // Read after TestBackend.start has set it, so it names the live backend.
        return app.config.AppUtils.INSTANCE.getSocketUrl();
    }

    private static String name(String prefix) {
        // Example: prefix "reg", nanoTime ending 42137, seq 0 gives "reg421370".
        return prefix + (System.nanoTime() % 100000) + (seq++);
    }

    private static void show(AppMain app, Fragment fragment, FragmentEnum kind) {
        app.onShowFragment(fragment, true, false, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, kind);
        // Pumps 200 ms so the fragment transaction completes before the next show or assert.
        loop(() -> false, 200);
    }

    /** Registers an account, freezes it on the backend and stores its code for the next start. */
    private String storeFrozenAccount(String tag, String username) {
        String code = "frozen-" + name(tag);
        registerOnBackend(code, name(username));
        AppState.authCode = code;
        // Sent with the frozen account's code in AppState, then the code is cleared, so the next
        // start reads it from storage.
        post("AppProfile/setFreezeStatus", "status", 1);
        AppState.authCode = "";
        storeCode(code);
        return code;
    }

    private static void storeCode(String code) {
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesEnum.PREF_NAME.getPVal(), Context.MODE_PRIVATE)
                .edit().putString(PreferencesEnum.SHARED_AUTH_CODE.getPVal(), code).commit();
    }

    private static String storedCode() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesEnum.PREF_NAME.getPVal(), Context.MODE_PRIVATE)
                .getString(PreferencesEnum.SHARED_AUTH_CODE.getPVal(), "");
    }

    private static ViewPager pager(AppMain app) {
        return app.findViewById(R.id.mainViewPager);
    }

    private static Fragment top(AppMain app) {
        Fragment found = null;
        for (Fragment f : app.getSupportFragmentManager().getFragments()) {
            // The last visible fragment in the main container wins; null when none is visible.
            if (f.isVisible() && f.getId() == R.id.mainFragmentView) found = f;
        }
        return found;
    }

    private static void loop(BooleanSupplier done) {
        // Thirty seconds by default; loop never fails on its own, so callers assert after it.
        loop(done, 30000);
    }

    private static void loop(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Each round advances the looper by 100 ms and sleeps 20 ms of real time. A 700 ms limit
        // therefore runs at most about 35 rounds, advancing the looper by at most about 3.5
        // seconds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
