package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.AppMain;
import com.eltenia.android.Background.Models.ModelMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.TestBackend;
import app.config.AppUtils;
import app.database.DatabaseHelper;
import app.database.MessageDao;
import app.main.ViewIds;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import server.Token;

/** Conversation list tab and the local message store. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Context ctx;
    private MessageDao dao;
    private org.robolectric.android.controller.ActivityController<AppMain> controller;

    @org.junit.After
    public void tearDown() {
        try {
            if (controller != null) controller.pause().stop().destroy();
        } catch (Throwable ignored) {
            // cleanup only: the next test starts its own activity and socket
        }
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        ctx = RuntimeEnvironment.getApplication();
        dao = DatabaseHelper.getInstance(ctx).dao;
        DatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL("delete from tbl_messages");
        DatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL("delete from tbl_users");
    }

    // --- job: the list tab shows the stored conversations, a live message moves its row up, long press deletes ---

    @Test
    public void liveMessageMovesItsRowToTopDecodedOnce() throws Exception {
        String code = "dl" + System.nanoTime();
        int me = register(code, "dl" + (System.nanoTime() % 1000000000L));
        int peer = accountId("dp" + System.nanoTime());
        dao.saveUser(false, false, peer, "peer", (short) -1, null);
        dao.insertMessage(peer, false, "old", (byte) 1, (byte) 0, 0, false, (byte) 0, "2020-01-01 10:00:00");
        dao.saveUser(false, false, 999001, "other", (short) -1, null);
        dao.insertMessage(999001, true, "newer", (byte) 1, (byte) 0, 0, false, (byte) 1, "2020-01-02 10:00:00");

        MessageFragment list = startSignedIn(code);
        assertEquals("other", list.adapter.messages.get(0).getModUsername());
        assertEquals(peer, list.adapter.messages.get(1).getModId());

        Socket socket = peerSocket(peer);
        try {
            JSONObject m = new JSONObject();
            m.put("receiver", me);
            m.put("username", "");
            m.put("image", -1);
            m.put("data", URLEncoder.encode("a+b c", "UTF-8"));
            m.put("type", 1);
            m.put("from", 0);
            m.put("duration", 0);
            socket.emit("message_channel_app2server", m);
            waitFor(() -> list.adapter.messages.size() == 2 && list.adapter.messages.get(0).getModId() == peer);
        } finally {
            socket.close();
        }
        assertEquals("a+b c", rowText(list, 0));
        // the message was stored too
        assertEquals(2, count("select count(id) from tbl_messages where owner=" + peer));

        // long press and confirm deletes the other conversation from the list and the database
        layout(list).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.adapter.messages.size());
        assertEquals(0, count("select count(id) from tbl_messages where owner=999001"));
        assertEquals(0, count("select count(id) from tbl_users where id=999001"));
    }

    // --- rules of the store ---

    @Test
    public void listHasOneRowPerPartnerNewestFirst() {
        dao.saveUser(false, false, 1, "a", (short) -1, null);
        dao.saveUser(false, false, 2, "b", (short) 3, null);
        dao.insertMessage(1, true, "a1", (byte) 1, (byte) 0, 0, false, (byte) 2, "2020-01-01 10:00:00");
        dao.insertMessage(2, false, "b1", (byte) 1, (byte) 0, 0, false, (byte) 1, "2020-01-01 11:00:00");
        dao.insertMessage(1, false, "a2", (byte) 3, (byte) 0, 0, false, (byte) 1, "2020-01-01 12:00:00");

        List<ModelMessage> rows = dao.getMessageList();
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).getModId());
        assertEquals("a2", rows.get(0).getModData());
        assertEquals(3, rows.get(0).getModDataType());
        assertEquals(2, rows.get(1).getModId());
        assertEquals((short) 3, rows.get(1).getModImage());
    }

    @Test
    public void statusUpdatesTouchOnlyTheirSide() {
        dao.insertMessage(5, true, "sent", (byte) 1, (byte) 0, 0, false, (byte) 2, "2020-01-01 10:00:00");
        dao.insertMessage(5, true, "uploading", (byte) 2, (byte) 0, 0, true, (byte) 3, "2020-01-01 10:00:01");
        dao.insertMessage(5, false, "unread", (byte) 1, (byte) 0, 0, false, (byte) 1, "2020-01-01 10:00:02");
        dao.insertMessage(6, true, "other", (byte) 1, (byte) 0, 0, false, (byte) 2, "2020-01-01 10:00:03");

        dao.updateMessageStatus(true, 5, (byte) 1);
        assertEquals("1,3,1,2", statuses());
        dao.updateMessageStatus(false, 5, (byte) 0);
        assertEquals("1,3,0,2", statuses());
    }

    @Test
    public void iceCandidateBeforeOfferIsKeptAndConnects() throws Exception {
        boolean[] connected = new boolean[1];
        app.call.webrtc.WebRtcCall callee = new app.call.webrtc.WebRtcCall(424242, ctx, ok -> {
            connected[0] = ok;
            return kotlin.Unit.INSTANCE;
        });
        callee.handleSignal(new JSONObject("{\"type\":\"candidate\",\"id\":\"audio\",\"label\":0,\"candidate\":\"candidate:1 1 udp 1 127.0.0.1 9 typ host\"}"));
        callee.handleSignal(new JSONObject("{\"type\":\"offer\",\"sdp\":\"v=0\\r\\n\"}"));
        assertTrue(connected[0]);
        callee.closeConnection();
    }

    // --- helpers ---

    private String statuses() {
        StringBuilder b = new StringBuilder();
        Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery("select status from tbl_messages order by id", null);
        while (c.moveToNext()) b.append(b.length() > 0 ? "," : "").append(c.getInt(0));
        c.close();
        return b.toString();
    }

    private int count(String sql) {
        Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Starts AppMain with a stored auth code of a registered account and waits for the list tab. */
    private MessageFragment startSignedIn(String code) throws Exception {
        ctx.getSharedPreferences(com.eltenia.android.Background.Enums.PreferencesEnum.PREF_NAME.getPVal(), Context.MODE_PRIVATE)
                .edit().putString(com.eltenia.android.Background.Enums.PreferencesEnum.SHARED_AUTH_CODE.getPVal(), code).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        controller = Robolectric.buildActivity(AppMain.class).setup();
        AppMain activity = controller.get();
        MessageFragment[] found = new MessageFragment[1];
        try {
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MessageFragment && f.getView() != null) found[0] = (MessageFragment) f;
            }
            return found[0] != null && app.socket.ChatSocket.instance != null
                    && app.socket.ChatSocket.instance.connected;
        });
        } catch (AssertionError e) {
            throw new AssertionError("state " + activity.getSupportFragmentManager().getFragments() + " socket "
                    + app.socket.ChatSocket.instance + " user " + app.state.AppState.userId + " code " + app.state.AppState.authCode
                    + " dialog " + ShadowDialog.getLatestDialog() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return found[0];
    }

    private static RecyclerView layout(MessageFragment list) {
        RecyclerView rv = list.requireView().findViewById(ViewIds.messageRecyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String rowText(MessageFragment list, int pos) {
        RecyclerView rv = layout(list);
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(ViewIds.messageRowDataView))
                .getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** A second user: a test socket.io client with the app's token envelope. */
    static Socket peerSocket(int id) throws Exception {
        String token = Token.seal("{\"id\":" + id + "}");
        IO.Options o = new IO.Options();
        o.forceNew = true;
        Socket s = IO.socket(AppUtils.INSTANCE.getSocketUrl() + "?token=" + URLEncoder.encode(token, "UTF-8"), o);
        AtomicBoolean up = new AtomicBoolean();
        s.on(Socket.EVENT_CONNECT, a -> up.set(true));
        s.connect();
        waitFor(up::get);
        return s;
    }

    static int register(String code, String name) throws Exception {
        int id = accountId(code);
        post("AppAuth/setRegister", "{\"auth_code\":\"" + code + "\",\"username\":\"" + name + "\",\"gender\":1}");
        return id;
    }

    static int accountId(String code) throws Exception {
        return new JSONObject(post("AppMain/getData", "{\"auth_code\":\"" + code + "\"}")).getInt("id");
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.serverUrl + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(Token.seal(json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
