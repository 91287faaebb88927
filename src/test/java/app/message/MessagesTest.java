/*
 * Drives the app's conversation list, conversation screen, media messages, voice messages and
 * calls end to end under Robolectric, against the TestBackend server over HTTP and socket.io, and
 * checks both the views and the SQLite message store. Each test registers fresh accounts through
 * post, seeds rows through the dao, starts AppMain signed in with startSignedIn, and plays the
 * partner through a separate socket from peerSocket. Background work finishes on other threads, so
 * every check after an action goes through waitFor, which polls while idling the main looper.
 * setUp empties the message and user tables, and tearDown destroys the activity, closes every peer
 * socket and lets the backend go.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.AppMain;
import com.eltenia.android.Background.Models.ModelMessage;
import com.eltenia.android.Background.Models.ModelMessageDetail;
import com.eltenia.android.R;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.TestBackend;
import app.call.incoming.IncomingCallFragment;
import app.call.outgoing.OutgoingCallFragment;
import app.imageviewer.ImageViewerFragment;
import app.ui.userdetail.UserDetailFragment;
import app.voice.VoiceRecorder;
import com.eltenia.android.Background.Enums.CameraFromEnum;
import com.eltenia.android.Background.Enums.CameraMediaTypeEnum;
import com.eltenia.android.Foreground.CameraPack.CameraPackMain;
import com.eltenia.android.Foreground.MessageDetail.MessageDetailAdapter;
import app.config.AppUtils;
import app.database.DatabaseHelper;
import app.database.MessageDao;
import app.main.ViewIds;
import app.messagedetail.MessageDetailFragment;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import server.Token;

/** Conversation list tab and the local message store. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Application context from Robolectric; used for string resources, the shared preferences that
     * hold the auth code, and the database helper.
     */
    private Context ctx;
    /**
     * Data access object of the shared DatabaseHelper; the tests seed users and messages through
     * it before the activity reads them.
     */
    private MessageDao dao;
    /**
     * Set only by startSignedIn, so it stays null in the pure store tests; tearDown and the
     * diagnostics read it from there.
     */
    private org.robolectric.android.controller.ActivityController<AppMain> controller;
    /**
     * Every socket opened by peerSocket is recorded here, so tearDown can close it even when a
     * test fails before its own close.
     */
    private final List<Socket> peers = new java.util.ArrayList<>();

    /**
     * Runs after every test, also after a failed one, so no activity or socket of one test reaches
     * the next.
     */
    @org.junit.After
    public void tearDown() {
        // Several tests destroy the activity themselves to simulate the app closing, and a second
        // pause, stop and destroy on that controller can throw, so the whole teardown of the
        // activity is wrapped.
        try {
            if (controller != null) controller.pause().stop().destroy();
        } catch (Throwable ignored) {
            // cleanup only: the next test starts its own activity and socket
        }
        // Closing the partner sockets takes the partner offline on the server before the next test
        // connects its own.
        for (Socket s : peers) s.close();
        // Passes the activity, or null when no activity was started, so the backend can drop what
        // it holds for this test.
        TestBackend.leave(controller == null ? null : controller.get());
    }

    /**
     * Runs before every test; the backend must be running before any post or socket call.
     */
    @Before
    public void setUp() throws Exception {
        // Two tests call start again later, to reach the backend object whose store field they
        // lock.
        TestBackend.start();
        ctx = RuntimeEnvironment.getApplication();
        dao = DatabaseHelper.getInstance(ctx).dao;
        // Row counts such as count(id) == 2 assume that only this test's rows are in the tables,
        // so both tables are emptied first.
        DatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL("delete from tbl_messages");
        DatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL("delete from tbl_users");
    }

    // --- job: the list tab shows the stored conversations, a live message moves its row up, long press deletes ---

    @Test
    public void liveMessageMovesItsRowToTopDecodedOnce() throws Exception {
        // A nanosecond suffix gives each run an auth code no earlier run used, so the backend
        // never hands back an account from another test.
        String code = "dl" + System.nanoTime();
        // The name is the suffix modulo one billion, at most nine digits; for example a time of
        // 123456789012345 gives the name dl789012345.
        int me = register(code, "dl" + (System.nanoTime() % 1000000000L));
        // The partner only needs an account id: accountId asks the server for the id tied to a new
        // code and sets no name.
        int peer = accountId("dp" + System.nanoTime());
        // Two stored conversations are seeded: the partner's from 2020-01-01 and user 999001's
        // from 2020-01-02, so the newer one starts on top.
        dao.saveUser(false, false, peer, "peer", (short) -1, null);
        dao.insertMessage(peer, false, "old", (byte) 1, (byte) 0, 0, false, (byte) 0, "2020-01-01 10:00:00");
        dao.saveUser(false, false, 999001, "other", (short) -1, null);
        dao.insertMessage(999001, true, "newer", (byte) 1, (byte) 0, 0, false, (byte) 1, "2020-01-02 10:00:00");

        // Signing in loads the list from the store; both rows exist before any socket traffic.
        MessageFragment list = startSignedIn(code);
        // The list is ordered by the newest message, so the 2020-01-02 conversation of 999001
        // comes first and the partner second.
        assertEquals("other", list.adapter.messages.get(0).getModUsername());
        assertEquals(peer, list.adapter.messages.get(1).getModId());

        // The socket speaks as the partner, so what it emits arrives at the app as a message from
        // that account.
        Socket socket = peerSocket(peer);
        try {
            // Same fields as the message helper, but built inline so the raw text can hold a plus
            // sign and a space.
            JSONObject m = new JSONObject();
            m.put("receiver", me);
            m.put("username", "");
            m.put("image", -1);
            // URLEncoder turns "a+b c" into "a%2Bb+c"; decoding once gives back "a+b c", while
            // decoding the result a second time would turn the plus into a space and give "a b c".
            m.put("data", URLEncoder.encode("a+b c", "UTF-8"));
            m.put("type", 1);
            m.put("from", 0);
            m.put("duration", 0);
            socket.emit("message_channel_app2server", m);
            // The size must stay 2: the live message moves the partner's existing row to the top
            // and does not add a second row for the same account.
            waitFor(() -> list.adapter.messages.size() == 2 && list.adapter.messages.get(0).getModId() == peer);
        } finally {
            // Closed in finally so a timed-out wait does not leave the partner connected; tearDown
            // closes it again from peers.
            socket.close();
        }
        // The row shows exactly the original text, so the app decoded the payload exactly once.
        assertEquals("a+b c", rowText(list, 0));
        // the message was stored too
        assertEquals(2, count("select count(id) from tbl_messages where owner=" + peer));

        // long press and confirm deletes the other conversation from the list and the database
        layout(list).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs on the main looper after the dialog click, so a short idle is enough
        // here.
        idle();
        assertEquals(1, list.adapter.messages.size());
        // Deleting the conversation removes both its messages and its user row, and the list
        // shrinks to the partner's row alone.
        assertEquals(0, count("select count(id) from tbl_messages where owner=999001"));
        assertEquals(0, count("select count(id) from tbl_users where id=999001"));
    }


    // --- job: the list tab's empty view, blocking from the avatar, the followers button ---

    @Test
    public void emptyListFillsFromALiveMessageBlockingFromTheAvatarEmptiesItAndFollowersOpen() throws Exception {
        String code = "lb" + System.nanoTime();
        int me = register(code, "lb" + (System.nanoTime() % 1000000000L));
        int peer = accountId("lq" + System.nanoTime());
        MessageFragment list = startSignedIn(code);
        // With an empty store the list shows its empty view, not the recycler rows.
        View empty = list.requireView().findViewById(ViewIds.messageNullView);
        assertEquals(View.VISIBLE, empty.getVisibility());

        Socket socket = peerSocket(peer);
        // Type 1 is the plain text message used throughout these tests.
        socket.emit("message_channel_app2server", message(me, "hello", 1));
        // The first message from an account with no stored row creates a new conversation row.
        waitFor(() -> list.adapter.messages.size() == 1);
        assertEquals(View.GONE, empty.getVisibility());

        // The long press goes on the avatar area of the row, not the row itself; confirming that
        // dialog blocks the partner.
        layout(list).findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.messageRowImageBaseView).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row leaves only after the server answers the block, so the test polls rather than
        // idling once.
        waitFor(() -> list.adapter.messages.isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Blocking also deletes the partner's stored messages, which brings the empty view back.
        assertEquals(0, count("select count(id) from tbl_messages where owner=" + peer));
        // The block is recorded on the server: its block list for this account, page 0, holds the
        // partner's id.
        assertTrue(post("AppBlock/getData", "{\"auth_code\":\"" + code + "\",\"page\":0}").contains("\"modId\":" + peer));

        // The followers button must open FollowerFragment with a built view.
        list.requireView().findViewById(ViewIds.messageFollowersButtonView).performClick();
        waitForFragment(app.follower.FollowerFragment.class);
    }

    // --- job: a block from the avatar that the server refuses, and one answered after the app closed ---

    @Test
    public void refusedBlockKeepsTheConversationAndABlockAnsweredAfterTheAppClosedIsStillRecorded() throws Exception {
        String code = "rb" + System.nanoTime();
        register(code, "rb" + (System.nanoTime() % 1000000000L));
        int peer = accountId("rq" + System.nanoTime());
        // No account has this id, so the server refuses the block for it.
        int unknown = 999002;
        // The partner's conversation is older than the unknown one, so the unknown account is row
        // 0 and the partner row 1.
        dao.saveUser(false, false, peer, "peer", (short) -1, null);
        dao.insertMessage(peer, false, "x", (byte) 1, (byte) 0, 0, false, (byte) 0, "2020-01-01 10:00:00");
        dao.saveUser(false, false, unknown, "nobody", (short) -1, null);
        dao.insertMessage(unknown, false, "y", (byte) 1, (byte) 0, 0, false, (byte) 0, "2020-01-02 10:00:00");
        MessageFragment list = startSignedIn(code);
        assertEquals(unknown, list.adapter.messages.get(0).getModId());
        // The main loader is checked twice: once after the refusal and once after an answer that
        // arrives when the activity is gone.
        View loader = controller.get().findViewById(ViewIds.mainLoader);

        // no such account: the server refuses, and the app says so and keeps the conversation
        layout(list).findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.messageRowImageBaseView).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // TestBackend records the text of the last popup the app showed; the wait ends when one
        // appears.
        waitFor(() -> TestBackend.lastPopup() != null);
        // The refusal shows the later-error text, puts the loader away, keeps both conversations
        // and adds no id to blockIds.
        assertEquals(ctx.getString(R.string.later_error_text), TestBackend.lastPopup());
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(2, list.adapter.messages.size());
        assertFalse(app.state.AppState.blockIds.contains(unknown));

        // the app closes before the server answers (it waits on its store meanwhile): the block is
        // still recorded and the loader put away
        layout(list).findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.messageRowImageBaseView).performLongClick();
        // Holding the backend store's lock keeps the server from answering the block, so the
        // activity can be destroyed while the request is still open.
        synchronized (TestBackend.field(TestBackend.start(), "store")) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // One idle sends the request and shows the loader; the activity is then destroyed
            // before the lock is released.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, loader.getVisibility());
            controller.pause().stop().destroy();
        }
        // Once the lock is released the server answers; the block still reaches AppState.blockIds
        // without any activity.
        waitFor(() -> app.state.AppState.blockIds.contains(peer));
        // The loader view of the destroyed activity is hidden as well, so that answer did not
        // leave it showing.
        assertEquals(View.GONE, loader.getVisibility());
    }

    // --- job: the conversation screen: header, paging of older rows, read receipts, live messages, leaving ---

    @Test
    public void conversationScreenShowsHeaderPagesOlderRowsSendsReceiptsAndAppendsLiveMessages() throws Exception {
        String code = "cs" + System.nanoTime();
        int me = register(code, "cs" + (System.nanoTime() % 1000000000L));
        int peer = accountId("cp" + System.nanoTime());
        // Image value 5 is stored for the partner; the header shows the user name from this row.
        dao.saveUser(false, false, peer, "peer", (short) 5, null);
        // Sixty incoming messages m0 to m59, one per minute on 2020-01-01; only i = 58 and 59 are
        // stored with status 1, the rest with 0.
        for (int i = 0; i < 60; i++) {
            dao.insertMessage(peer, false, "m" + i, (byte) 1, (byte) 0, 0, false, (byte) (i >= 58 ? 1 : 0),
                    String.format("2020-01-01 10:%02d:00", i));
        }
        Socket socket = peerSocket(peer);
        // The listener is attached before the conversation opens, so the read receipt the app
        // sends on opening is not missed.
        List<JSONObject> receipts = events(socket, "message_status_channel_server2app");

        MessageDetailFragment chat = openConversation(startSignedIn(code), 0);
        assertEquals("peer", text(chat.requireView(), ViewIds.messageDetailUserNameView));
        // The status line can only read online after the server reports the partner's socket as
        // connected.
        waitOnline(chat);
        assertEquals(ctx.getString(R.string.online_text), text(chat.requireView(), ViewIds.messageDetailUserStatusTextView));
        // A tap on the header avatar opens the user detail screen; back returns to the
        // conversation.
        chat.requireView().findViewById(ViewIds.messageDetailUserImageBaseView).performClick();
        waitForFragment(UserDetailFragment.class);
        controller.get().onBackPressed();
        idle();

        // the unread rows are read now, and the partner is told so
        waitFor(() -> !receipts.isEmpty());
        // The receipt carries this account's id and status 0, and afterwards no stored row has
        // status 1.
        assertEquals(me, receipts.get(0).getInt("id"));
        assertEquals(0, receipts.get(0).getInt("status"));
        assertEquals(0, count("select count(id) from tbl_messages where status=1"));

        // the first page, newest first; scrolling to its end loads the older rows and their date item
        waitFor(() -> chat.mAdapter.messages.size() == 50);
        assertEquals("m59", chat.mAdapter.messages.get(0).getModData());
        RecyclerView rv = layout(chat.requireView(), ViewIds.messageDetailRecyclerView);
        // Scrolling to position 49 and laying out again binds the last row, which triggers loading
        // the older page.
        rv.scrollToPosition(49);
        layout(chat.requireView(), ViewIds.messageDetailRecyclerView);
        // Loading the last ten rows, m9 to m0, also adds one date item for 2020-01-01 below them:
        // 50 + 10 + 1 = 61.
        waitFor(() -> chat.mAdapter.messages.size() == 61);
        assertEquals("m0", chat.mAdapter.messages.get(59).getModData());
        // Data type 0 marks a date item; it comes right after m0, the oldest row of its day.
        assertEquals(0, chat.mAdapter.messages.get(60).getModDataType());

        // a live message from the partner is appended (with today's date item) and stored read
        socket.emit("message_channel_app2server", message(me, "hi there", 1));
        // The new row holds the still encoded payload, so the test decodes it before comparing.
        waitFor(() -> "hi there".equals(URLDecoder.decode(chat.mAdapter.messages.get(0).getModData(), StandardCharsets.UTF_8)));
        // A date item for the live message's day comes right after it, because the row before it
        // is from 2020.
        assertEquals(0, chat.mAdapter.messages.get(1).getModDataType());
        // A message that arrives while its conversation is open is stored with status 0, not 1.
        assertEquals(0, count("select count(id) from tbl_messages where status=1"));

        // after leaving, a message from the partner is unread again
        chat.requireView().findViewById(ViewIds.messageDetailCloseButtonView).performClick();
        waitFor(() -> AppUtils.myUserId == 0);
        socket.emit("message_channel_app2server", message(me, "later", 1));
        // With no conversation open the next message is stored with status 1.
        waitFor(() -> count("select count(id) from tbl_messages where status=1") == 1);
    }

    // --- job: date items: each loaded day has one, and a new day's first message brings its own ---

    @Test
    public void eachLoadedDayHasADateItemAndANewDaysFirstMessageShowsBelowItsOwn() throws Exception {
        String code = "dd" + System.nanoTime();
        int me = register(code, "dd" + (System.nanoTime() % 1000000000L));
        int peer = accountId("de" + System.nanoTime());
        // partner stores one message "x" on 2020-01-01 and returns the partner's socket.
        Socket socket = partner(peer);
        // Two more messages on 2020-01-02, so the store holds two days.
        dao.insertMessage(peer, false, "y", (byte) 1, (byte) 0, 0, false, (byte) 0, "2020-01-02 10:00:00");
        dao.insertMessage(peer, false, "z", (byte) 1, (byte) 0, 0, false, (byte) 0, "2020-01-02 11:00:00");

        MessageDetailFragment chat = openConversation(startSignedIn(code), 0);
        waitFor(() -> !chat.mAdapter.messages.isEmpty());
        StringBuilder rows = new StringBuilder();
        // A date item contributes its date, any other row its text, giving one comma-terminated
        // line for the whole list.
        for (ModelMessageDetail m : chat.mAdapter.messages) rows.append(m.getModDataType() == 0 ? m.getModDateTime() : m.getModData()).append(',');
        // Newest first: z and y, then the date item for 2020-01-02, then x, then the date item for
        // 2020-01-01.
        assertEquals("z,y,2020-01-02,x,2020-01-01,", rows.toString());

        // today's first message and its date item are both shown, above the rows that were there
        RecyclerView rv = layout(chat.requireView(), ViewIds.messageDetailRecyclerView);
        socket.emit("message_channel_app2server", message(me, "hi", 1));
        // The five rows plus the new message and its own date item for today make 7.
        waitFor(() -> chat.mAdapter.messages.size() == 7);
        layout(chat.requireView(), ViewIds.messageDetailRecyclerView);
        // Index 1 is the new date item, which has no text view, so null skips it in the loop.
        String[] texts = {"hi", null, "z", "y"};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] == null) continue;
            assertEquals(texts[i], ((TextView) rv.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.messageDetailTargetRowTextAreaView)).getText().toString());
        }
        // The view type of that date row is 3, which the adapter uses for date items.
        assertEquals(3, rv.findViewHolderForAdapterPosition(1).getItemViewType());
    }

    // --- job: send text and id card; the status goes 2 -> 1 -> 0 and never back up ---

    @Test
    public void sentTextAndIdCardReachThePartnerAndTheirStatusOnlyGoesDown() throws Exception {
        String code = "st" + System.nanoTime();
        String name = "st" + (System.nanoTime() % 1000000000L);
        int me = register(code, name);
        int peer = accountId("sp" + System.nanoTime());
        Socket socket = partner(peer);
        // Everything the app sends to the partner arrives on this event; the list is filled from
        // the socket's thread.
        List<JSONObject> got = events(socket, "message_channel_server2app");

        MessageDetailFragment chat = openConversation(startSignedIn(code), 0);
        // Two rows: the seeded "x" and its date item.
        waitFor(() -> chat.mAdapter.messages.size() == 2);
        EditText input = chat.requireView().findViewById(ViewIds.messageDetailIOEditTextView);
        // The surrounding spaces must be trimmed, and plus and ampersand must survive URL
        // encoding.
        input.setText(" a+b & c ");
        chat.requireView().findViewById(ViewIds.messageDetailIOSendButtonView).performClick();
        waitFor(() -> got.size() == 1);
        // The message reaches the partner with this account's id as sender, and the input box is
        // emptied.
        assertEquals(me, got.get(0).getInt("id"));
        assertEquals("a+b & c", URLDecoder.decode(got.get(0).getString("data"), StandardCharsets.UTF_8));
        assertEquals(1, got.get(0).getInt("type"));
        assertEquals("", input.getText().toString());
        ModelMessageDetail row = chat.mAdapter.messages.get(0);
        // A freshly sent row has status 2 both in memory and in its stored row.
        assertEquals(2, row.getModStatus());
        assertEquals("2", statusOf(row.getModUId()));

        // A status message from the partner moves this account's sent rows down to the given
        // status.
        socket.emit("message_status_channel_app2server", statusMessage(me, 1));
        waitFor(() -> row.getModStatus() == 1);
        assertEquals("1", statusOf(row.getModUId()));
        socket.emit("message_status_channel_app2server", statusMessage(me, 0));
        waitFor(() -> row.getModStatus() == 0);
        // A status of 1 after 0 must be ignored; with no change to wait on, a fixed sleep plus
        // idle lets the message be handled first.
        socket.emit("message_status_channel_app2server", statusMessage(me, 1));
        Thread.sleep(300);
        idle();
        // Status only goes down, so the row and its stored status stay at 0.
        assertEquals(0, row.getModStatus());
        assertEquals("0", statusOf(row.getModUId()));

        // the id card carries the own name after the confirmation
        chat.requireView().findViewById(ViewIds.messageDetailUserIdCardButtonView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> got.size() == 2);
        // Type 4 is the id card; it carries the sender's registered name, and the new top row has
        // data type 4.
        assertEquals(4, got.get(1).getInt("type"));
        assertEquals(name, got.get(1).getString("username"));
        assertEquals(4, chat.mAdapter.messages.get(0).getModDataType());
    }

    // --- job: an image from the camera screen is uploaded and sent; a failed upload is resent with the same file ---

    @Test
    public void failedImageUploadIsResentWithTheSameFileAndTheImageOpensInTheViewer() throws Exception {
        String code = "im" + System.nanoTime();
        int me = register(code, "im" + (System.nanoTime() % 1000000000L));
        String peerCode = "ip" + System.nanoTime();
        int peer = accountId(peerCode);
        Socket socket = partner(peer);
        // The partner's incoming messages are collected from here; the first image attempt must
        // not reach it.
        List<JSONObject> got = events(socket, "message_channel_server2app");
        // while the partner blocks this user the upload is refused
        post("AppBlock/setBlock", "{\"auth_code\":\"" + peerCode + "\",\"target_id\":" + me + ",\"rnd_name\":\"\",\"is_visible\":1}");

        MessageDetailFragment chat = openConversation(startSignedIn(code), 0);
        waitFor(() -> chat.mAdapter.messages.size() == 2);
        // The media button starts the camera screen for a result; the request is taken from the
        // shadow activity.
        chat.requireView().findViewById(ViewIds.messageDetailIOMediaButtonView).performClick();
        org.robolectric.shadows.ShadowActivity screen = shadowOf(controller.get());
        Intent request = screen.getNextStartedActivityForResult().intent;
        assertEquals(CameraPackMain.class.getName(), request.getComponent().getClassName());
        File image = new File(AppUtils.INSTANCE.getMessageDirectory(ctx), "shot+1.jpg");
        // The five bytes written here are compared byte for byte with what the server later serves
        // under the sent name.
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(image.toPath(), bytes);
        // The result delivered as from CameraPackMain: picked from the gallery, an image, and the
        // file path.
        screen.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("media_from", CameraFromEnum.FROM_GALLERY)
                .putExtra("media_type", CameraMediaTypeEnum.MEDIA_IMAGE).putExtra("image_data", image.getPath()));
        // The image row is added to the list at once with data type 2, before the upload finishes.
        ModelMessageDetail row = chat.mAdapter.messages.get(0);
        assertEquals(2, row.getModDataType());
        // A refused upload leaves status 4 and keeps the local file for a resend.
        waitFor(() -> row.getModStatus() == 4);
        assertTrue(image.exists());
        RecyclerView rv = layout(chat.requireView(), ViewIds.messageDetailRecyclerView);
        View resend = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.messageDetailMyRowReSendButtonView);
        // Only a failed row shows the resend button.
        assertEquals(View.VISIBLE, resend.getVisibility());

        // Removing the block lets the resend through.
        post("AppBlock/setDelete", "{\"auth_code\":\"" + peerCode + "\",\"target_id\":" + me + "}");
        resend.performClick();
        // After the resend succeeds the row is back at status 2 and the partner has exactly one
        // message, the image.
        waitFor(() -> row.getModStatus() == 2 && got.size() == 1);
        // The name the server gave the upload travels URL-encoded in the data field.
        String name = URLDecoder.decode(got.get(0).getString("data"), StandardCharsets.UTF_8);
        assertEquals(2, got.get(0).getInt("type"));
        assertEquals(2, got.get(0).getInt("from"));
        // After the upload the local file is deleted, and the stored row holds the same encoded
        // name that was sent.
        assertFalse(image.exists());
        assertEquals(got.get(0).getString("data"), statuses("select data from tbl_messages where id=" + row.getModUId()));
        // the partner can fetch the very bytes under the sent name
        URL url = new URL(AppUtils.serverUrl + "AppImage/getImageFromMessageDetail/" + AppUtils.INSTANCE.getMd5(String.valueOf(me)) + "?img=" + name);
        try (java.io.InputStream in = url.openStream()) {
            assertTrue(java.util.Arrays.equals(bytes, in.readAllBytes()));
        }

        // a tap on the image opens the viewer
        layout(chat.requireView(), ViewIds.messageDetailRecyclerView).findViewHolderForAdapterPosition(0).itemView
                .findViewById(ViewIds.messageDetailMyRowImageBaseAreaView).performClick();
        waitForFragment(ImageViewerFragment.class);
    }

    // --- job: an image upload answered after the app closed still stores the uploaded name ---

    @Test
    public void imageUploadAnsweredAfterTheAppClosedStoresTheUploadedName() throws Exception {
        String code = "ua" + System.nanoTime();
        register(code, "ua" + (System.nanoTime() % 1000000000L));
        int peer = accountId("ub" + System.nanoTime());
        // Only the stored conversation row is needed; the socket stays in peers and tearDown
        // closes it.
        partner(peer);

        MessageDetailFragment chat = openConversation(startSignedIn(code), 0);
        waitFor(() -> chat.mAdapter.messages.size() == 2);
        chat.requireView().findViewById(ViewIds.messageDetailIOMediaButtonView).performClick();
        org.robolectric.shadows.ShadowActivity screen = shadowOf(controller.get());
        Intent request = screen.getNextStartedActivityForResult().intent;
        File image = new File(AppUtils.INSTANCE.getMessageDirectory(ctx), "late.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The row id is read inside the locked block but used after it, so it is declared here.
        long id;
        // the server answers the upload only after the app has closed (it waits on its store meanwhile)
        synchronized (TestBackend.field(TestBackend.start(), "store")) {
            screen.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("media_from", CameraFromEnum.FROM_GALLERY)
                    .putExtra("media_type", CameraMediaTypeEnum.MEDIA_IMAGE).putExtra("image_data", image.getPath()));
            // The image row is on top as soon as the result is handled; its id names the stored
            // row to check later.
            id = chat.mAdapter.messages.get(0).getModUId();
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
        // The answer that arrives after the activity is gone still sets the stored status to 2.
        waitFor(() -> "2".equals(statusOf(id)));
        // The local file is deleted and the stored data no longer holds the local name late.jpg
        // but the uploaded one.
        assertFalse(image.exists());
        assertFalse(statuses("select data from tbl_messages where id=" + id).contains("late.jpg"));
    }

    // --- job: hold the mic to record, release to send; slide to the basket to drop; play a voice row ---

    @Test
    public void heldMicSendsAVoiceMessageThatPlaysAndASlideToTheBasketDropsTheNext() throws Exception {
        String code = "vo" + System.nanoTime();
        int me = register(code, "vo" + (System.nanoTime() % 1000000000L));
        int peer = accountId("vp" + System.nanoTime());
        Socket socket = partner(peer);
        List<JSONObject> got = events(socket, "message_channel_server2app");

        MessageDetailFragment chat = openConversation(startSignedIn(code), 0);
        waitFor(() -> chat.mAdapter.messages.size() == 2);
        View mic = chat.requireView().findViewById(ViewIds.messageDetailIOVoiceButtonView);
        // The recorder is kept because its file path changes with each recording.
        VoiceRecorder recorder = chat.messageDetailIO.voiceRecorder;
        // Pressing the mic starts voice mode; x only matters for the slide to the basket later.
        touch(mic, MotionEvent.ACTION_DOWN, 500);
        assertTrue(chat.messageDetailIO.isVoiceMode);
        // what the microphone wrote (the recorder here writes no file)
        Files.write(new File(recorder.filePath).toPath(), new byte[]{7, 7, 7});
        // The real sleep and the looper time both pass one second, so the recorded duration is at
        // least 1000 ms on either clock.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Releasing with no slide ends voice mode and sends the recording as type 3.
        touch(mic, MotionEvent.ACTION_UP, 500);
        assertFalse(chat.messageDetailIO.isVoiceMode);
        waitFor(() -> got.size() == 1);
        assertEquals(3, got.get(0).getInt("type"));
        assertTrue(got.get(0).getInt("duration") >= 1000);
        ModelMessageDetail row = chat.mAdapter.messages.get(0);
        // The voice row reaches status 2 once its upload is acknowledged.
        waitFor(() -> row.getModStatus() == 2);

        // play, pause
        View play = layout(chat.requireView(), ViewIds.messageDetailRecyclerView).findViewHolderForAdapterPosition(0).itemView
                .findViewById(ViewIds.messageDetailMyRowVoiceAreaActionButtonView);
        // Playing marks the row's id as playingUId and sets the row's player state to playing.
        play.performClick();
        assertEquals(row.getModUId(), chat.mAdapter.playingUId);
        assertTrue(row.getModPlayer().isPlaying);
        // After the redraw the play button of that row shows the pause icon.
        idle();
        assertEquals(ctx.getString(R.string.pause_icon), ((TextView) layout(chat.requireView(), ViewIds.messageDetailRecyclerView)
                .findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.messageDetailMyRowVoiceAreaActionButtonView)).getText().toString());

        // a second recording slid to the basket is dropped: no message, no file
        touch(mic, MotionEvent.ACTION_DOWN, 1000);
        // The path is kept now because the cancel deletes the file.
        String dropped = recorder.filePath;
        Files.write(new File(dropped).toPath(), new byte[]{7});
        Thread.sleep(1100);
        idle();
        // A move to x = 600 is still part way; the move to x = 0 reaches the basket and cancels.
        touch(mic, MotionEvent.ACTION_MOVE, 600);
        idle();
        touch(mic, MotionEvent.ACTION_MOVE, 0);
        assertTrue(recorder.isCancelled);
        assertFalse(chat.messageDetailIO.isVoiceMode);
        // The cancel ends voice mode and deletes the recording's file at once.
        assertFalse(new File(dropped).exists());
        // Releasing after the cancel sends nothing: the partner still has one message and the
        // store one voice row.
        touch(mic, MotionEvent.ACTION_UP, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(300);
        assertEquals(1, got.size());
        assertEquals(1, count("select count(id) from tbl_messages where data_type=3"));
    }

    // --- job: outgoing call from the conversation header ---

    @Test
    public void outgoingCallRingsConnectsOverSdpAndIceAndEndsWhenThePartnerHangsUp() throws Exception {
        String code = "oc" + System.nanoTime();
        int me = register(code, "oc" + (System.nanoTime() % 1000000000L));
        int peer = accountId("op" + System.nanoTime());
        Socket socket = partner(peer);
        // Call control messages arrive on one event, the offer, answer and candidates on the relay
        // event.
        List<JSONObject> calls = events(socket, "call_channel_server2app");
        List<JSONObject> data = events(socket, "call_data_channel_server2app");

        MessageDetailFragment chat = openConversation(startSignedIn(code), 0);
        // The partner must be shown online first; the offline case later shows that the call
        // button then opens nothing.
        waitOnline(chat);
        chat.requireView().findViewById(ViewIds.messageDetailCallButtonView).performClick();
        // The call screen shows the partner's stored name; the first control message has process 0
        // and this account's id.
        OutgoingCallFragment call = waitForFragment(OutgoingCallFragment.class);
        assertEquals("peer", text(call.requireView(), ViewIds.outGoingCallMainUserNameView));
        waitFor(() -> calls.size() == 1);
        assertEquals(0, calls.get(0).getInt("process"));
        assertEquals(me, calls.get(0).getInt("id"));

        // Process 4 from the partner accepts; the app then sends its offer and a candidate over
        // the relay.
        socket.emit("call_channel_app2server", process(4, me));
        waitFor(() -> data.size() >= 2);
        assertEquals("offer", data.get(0).getString("type"));
        assertEquals("candidate", data.get(1).getString("type"));
        // the partner's candidate comes before its answer
        socket.emit("call_data_channel_app2server", candidate(me));
        socket.emit("call_data_channel_app2server", sdp("answer", me));
        // callState 3 is the connected state: the status text reads connected and the chronometer
        // is shown.
        waitFor(() -> call.callState == 3);
        assertEquals(ctx.getString(R.string.call_main_connected_text), text(call.requireView(), ViewIds.outGoingCallMainStatusTextView));
        assertEquals(View.VISIBLE, call.requireView().findViewById(ViewIds.outGoingCallMainStatusChronometerView).getVisibility());
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // One click on each button turns the microphone mute and the speaker on in AudioManager.
        call.requireView().findViewById(ViewIds.outGoingCallMainUnMuteButtonView).performClick();
        call.requireView().findViewById(ViewIds.outGoingCallMainVolumeButtonView).performClick();
        assertTrue(audio.isMicrophoneMute());
        assertTrue(audio.isSpeakerphoneOn());

        // Process 5 from the partner ends the call, the state returns to 0 and the status shows
        // the end text.
        socket.emit("call_channel_app2server", process(5, me));
        waitFor(() -> call.callState == 0);
        assertEquals(ctx.getString(R.string.call_main_end_call_text), text(call.requireView(), ViewIds.outGoingCallMainStatusTextView));
        // The call is logged as a data type 6 row holding "0".
        assertEquals("0", statuses("select data from tbl_messages where data_type=6"));
    }

    @Test
    public void outgoingCallStatesBusyDeclinedCancelledAndOffline() throws Exception {
        String code = "cb" + System.nanoTime();
        int me = register(code, "cb" + (System.nanoTime() % 1000000000L));
        int peer = accountId("cq" + System.nanoTime());
        Socket socket = partner(peer);
        List<JSONObject> calls = events(socket, "call_channel_server2app");
        MessageDetailFragment chat = openConversation(startSignedIn(code), 0);
        waitOnline(chat);

        // Process 2 pairs with the busy text and process 3 with the declined text.
        int[] answers = {2, 3};
        int[] texts = {R.string.call_main_busy_call_text, R.string.call_main_decline_call_text};
        OutgoingCallFragment last = null;
        for (int i = 0; i < 2; i++) {
            // The expected count is taken before the click, so the wait ends on this call's
            // process 0 and not an earlier one.
            int n = calls.size() + 1;
            chat.requireView().findViewById(ViewIds.messageDetailCallButtonView).performClick();
            // The previous call screen may still be in the fragment manager, so the new one is
            // told apart from it.
            OutgoingCallFragment call = waitForNewFragment(OutgoingCallFragment.class, last);
            waitFor(() -> calls.size() == n);
            socket.emit("call_channel_app2server", process(answers[i], me));
            waitFor(() -> call.callState == 0);
            assertEquals(ctx.getString(texts[i]), text(call.requireView(), ViewIds.outGoingCallMainStatusTextView));
            // An ended call shows a close button, and closing it returns to the conversation for
            // the next round.
            assertEquals(View.VISIBLE, call.requireView().findViewById(ViewIds.outGoingCallMainCloseContentButtonView).getVisibility());
            call.requireView().findViewById(ViewIds.outGoingCallMainCloseContentButtonView).performClick();
            idle();
            last = call;
        }
        // the caller hangs up before an answer: the partner is told to stop ringing
        chat.requireView().findViewById(ViewIds.messageDetailCallButtonView).performClick();
        OutgoingCallFragment call = waitForNewFragment(OutgoingCallFragment.class, last);
        waitFor(() -> calls.size() == 3);
        call.requireView().findViewById(ViewIds.outGoingCallMainDisconnectButtonView).performClick();
        waitFor(() -> calls.size() == 4);
        // Hanging up before an answer sends process 1, and the screen shows the cancelled text.
        assertEquals(1, calls.get(3).getInt("process"));
        assertEquals(ctx.getString(R.string.call_main_cancel_call_text), text(call.requireView(), ViewIds.outGoingCallMainStatusTextView));
        // Busy, declined and cancelled are each logged as a type 6 row holding "1", in call order.
        assertEquals("1,1,1", statuses("select data from tbl_messages where data_type=6 order by id"));
        call.requireView().findViewById(ViewIds.outGoingCallMainCloseContentButtonView).performClick();
        idle();

        // a partner who is offline cannot be called
        socket.close();
        waitFor(() -> !chat.isOnline);
        chat.requireView().findViewById(ViewIds.messageDetailCallButtonView).performClick();
        idle();
        // No call screen exists after the click, so an offline partner cannot be called.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof OutgoingCallFragment);
        }
    }

    // --- job: the outgoing call screen leaves no ringback, mute, speaker or player behind ---

    @Test
    public void outgoingCallRingbackStopsWhenThePartnerHangsUpAndClosingLeavesNoMuteSpeakerOrPlayer() throws Exception {
        String code = "or" + System.nanoTime();
        int me = register(code, "or" + (System.nanoTime() % 1000000000L));
        int peer = accountId("os" + System.nanoTime());
        Socket socket = partner(peer);
        List<JSONObject> calls = events(socket, "call_channel_server2app");
        MessageDetailFragment chat = openConversation(startSignedIn(code), 0);
        waitOnline(chat);
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // the partner ends or cancels while it rings: the ringback stops
        int[] hangUps = {5, 1};
        OutgoingCallFragment last = null;
        for (int i = 0; i < 2; i++) {
            int n = calls.size() + 1;
            chat.requireView().findViewById(ViewIds.messageDetailCallButtonView).performClick();
            OutgoingCallFragment call = waitForNewFragment(OutgoingCallFragment.class, last);
            waitFor(() -> calls.size() == n);
            // The ringback player is set to play as soon as the call screen starts ringing.
            assertTrue(call.voicePlayer.getPlayWhenReady());
            call.requireView().findViewById(ViewIds.outGoingCallMainUnMuteButtonView).performClick();
            call.requireView().findViewById(ViewIds.outGoingCallMainVolumeButtonView).performClick();
            assertTrue(audio.isMicrophoneMute());
            assertTrue(audio.isSpeakerphoneOn());
            socket.emit("call_channel_app2server", process(hangUps[i], me));
            waitFor(() -> call.callState == 0);
            // The partner's hang-up stops the ringback.
            assertFalse(call.voicePlayer.getPlayWhenReady());
            assertEquals(ctx.getString(R.string.call_main_cancel_call_text), text(call.requireView(), ViewIds.outGoingCallMainStatusTextView));

            // Each closed screen must undo its mute and speaker settings and end its player's
            // thread.
            closeLeavesNoMuteSpeakerOrPlayer(call.requireView().findViewById(ViewIds.outGoingCallMainCloseContentButtonView), call.voicePlayer, audio);
            last = call;
        }
    }

    @Test
    public void rotatingDuringARingingCallCancelsItAndTheRecreatedAppSignsInToItsMainScreen() throws Exception {
        String code = "ot" + System.nanoTime();
        int me = register(code, "ot" + (System.nanoTime() % 1000000000L));
        Socket socket = partner(accountId("ou" + System.nanoTime()));
        List<JSONObject> calls = events(socket, "call_channel_server2app");
        MessageDetailFragment chat = openConversation(startSignedIn(code), 0);
        waitOnline(chat);
        chat.requireView().findViewById(ViewIds.messageDetailCallButtonView).performClick();
        waitForFragment(OutgoingCallFragment.class);
        waitFor(() -> calls.size() == 1);

        // Recreating the activity, as a rotation does, tears down the ringing call.
        controller.recreate();
        waitFor(() -> calls.size() >= 2);
        // The torn-down call sends process 1, so the partner stops ringing.
        assertEquals(1, calls.get(1).getInt("process"));
        AppMain app = controller.get();
        // The recreated activity is signed in once its main pager has an adapter.
        waitFor(() -> ((androidx.viewpager.widget.ViewPager) app.findViewById(ViewIds.mainViewPager)).getAdapter() != null);
        // Neither the call screen nor the conversation comes back after the recreation.
        for (Fragment f : app.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof OutgoingCallFragment || f instanceof MessageDetailFragment);
        }
        // the clock's ticks read the new pager's own tabs
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }

    // --- job: incoming call ---

    @Test
    public void incomingCallShowsTheCallerAnswersTheOfferAndEndsWhenTheCallerHangsUp() throws Exception {
        String code = "ic" + System.nanoTime();
        int me = register(code, "ic" + (System.nanoTime() % 1000000000L));
        int peer = accountId("iq" + System.nanoTime());
        // The caller's stored name is what the incoming screen shows.
        dao.saveUser(false, false, peer, "caller", (short) -1, null);
        Socket socket = peerSocket(peer);
        List<JSONObject> calls = events(socket, "call_channel_server2app");
        List<JSONObject> data = events(socket, "call_data_channel_server2app");
        startSignedIn(code);

        // call builds process 0 with the caller's id, as the app itself sends when it calls.
        socket.emit("call_channel_app2server", call(peer, me));
        IncomingCallFragment in = waitForFragment(IncomingCallFragment.class);
        assertEquals("caller", text(in.requireView(), ViewIds.incomingCallMainUserNameView));
        in.requireView().findViewById(ViewIds.incomingCallMainCallAcceptButtonView).performClick();
        waitFor(() -> calls.size() == 1);
        // Accepting sends process 4 to the caller.
        assertEquals(4, calls.get(0).getInt("process"));

        // The offer and a candidate arrive over the relay, in that order.
        socket.emit("call_data_channel_app2server", sdp("offer", me));
        socket.emit("call_data_channel_app2server", candidate(me));
        // connected, and the answer has reached the caller over the relay
        waitFor(() -> in.callStatus == 3 && !data.isEmpty());
        assertEquals("answer", data.get(0).getString("type"));
        assertEquals(ctx.getString(R.string.call_main_connected_text), text(in.requireView(), ViewIds.incomingCallMainStatusTextView));

        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        in.requireView().findViewById(ViewIds.incomingCallMainUnMuteButtonView).performClick();
        in.requireView().findViewById(ViewIds.incomingCallMainVolumeButtonView).performClick();
        assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());

        // Process 5 from the caller ends the call; it is logged as a type 6 row holding "2".
        socket.emit("call_channel_app2server", process(5, me));
        waitFor(() -> in.callStatus == 0);
        assertEquals(ctx.getString(R.string.call_main_end_call_text), text(in.requireView(), ViewIds.incomingCallMainStatusTextView));
        assertEquals("2", statuses("select data from tbl_messages where data_type=6"));

        // The same close checks as for the outgoing screen, using the incoming screen's player.
        closeLeavesNoMuteSpeakerOrPlayer(in.requireView().findViewById(ViewIds.incomingCallMainCloseContentButtonView), in.voicePlayer, audio);
    }

    /** Closing a call screen unmutes the mic, turns the speaker off and ends the player's thread. */
    private static void closeLeavesNoMuteSpeakerOrPlayer(View closeButton, SimpleExoPlayer player, AudioManager audio) throws Exception {
        // The playback thread is taken before the close, since closing releases the player.
        Thread playback = player.getPlaybackLooper().getThread();
        closeButton.performClick();
        // The mic is unmuted after the close, so the test polls for it; the speaker is already off
        // by then.
        waitFor(() -> !audio.isMicrophoneMute());
        assertFalse(audio.isSpeakerphoneOn());
        // Up to five seconds for the player's thread to end; it must not be alive afterwards.
        playback.join(5000);
        assertFalse(playback.isAlive());
    }

    @Test
    public void incomingCallDeclinedOrCancelledByTheCallerIsLoggedAsMissed() throws Exception {
        String code = "id" + System.nanoTime();
        int me = register(code, "id" + (System.nanoTime() % 1000000000L));
        int peer = accountId("ir" + System.nanoTime());
        dao.saveUser(false, false, peer, "caller", (short) -1, null);
        Socket socket = peerSocket(peer);
        List<JSONObject> calls = events(socket, "call_channel_server2app");
        startSignedIn(code);

        socket.emit("call_channel_app2server", call(peer, me));
        IncomingCallFragment in = waitForFragment(IncomingCallFragment.class);
        // Declining sends process 3 to the caller and sets callStatus back to 0.
        in.requireView().findViewById(ViewIds.incomingCallMainCallDeclineButtonView).performClick();
        waitFor(() -> calls.size() == 1);
        assertEquals(3, calls.get(0).getInt("process"));
        assertEquals(0, in.callStatus);
        in.requireView().findViewById(ViewIds.incomingCallMainCloseContentButtonView).performClick();
        idle();
        // The app's process 6 for the closed screen must reach the server before the next call, or
        // it ends that call: a status query the app sends after it is answered after it.
        Socket appSocket = app.socket.ChatSocket.getInstance(ctx).mSocket;
        // The listener goes on the app's own socket, which sends the query and receives its
        // answer.
        List<JSONObject> answers = events(appSocket, "user_status_channel_server2app");
        appSocket.emit("user_status_channel_app2server", new JSONObject().put("id", peer));
        // The answer arriving is the only sign that the earlier close message has been handled.
        waitFor(() -> !answers.isEmpty());

        socket.emit("call_channel_app2server", call(peer, me));
        // The second incoming screen is a new fragment, not the closed one.
        IncomingCallFragment again = waitForNewFragment(IncomingCallFragment.class, in);
        // Process 1 from the caller before an answer shows the cancelled text.
        socket.emit("call_channel_app2server", process(1, me));
        waitFor(() -> again.callStatus == 0);
        assertEquals(ctx.getString(R.string.call_main_cancel_call_text), text(again.requireView(), ViewIds.incomingCallMainStatusTextView));
        // Both the declined call and the cancelled call are logged as type 6 rows holding "3", in
        // order.
        assertEquals("3,3", statuses("select data from tbl_messages where data_type=6 order by id"));
    }

    // --- rules of the store ---

    @Test
    public void listHasOneRowPerPartnerNewestFirst() {
        // Partner 1 has no image value (-1), partner 2 has image value 3.
        dao.saveUser(false, false, 1, "a", (short) -1, null);
        dao.saveUser(false, false, 2, "b", (short) 3, null);
        // Partner 1 has a1 at 10:00 and a2 at 12:00, partner 2 has b1 at 11:00; one row per
        // partner, newest first, gives partner 1 with a2 and then partner 2.
        dao.insertMessage(1, true, "a1", (byte) 1, (byte) 0, 0, false, (byte) 2, "2020-01-01 10:00:00");
        dao.insertMessage(2, false, "b1", (byte) 1, (byte) 0, 0, false, (byte) 1, "2020-01-01 11:00:00");
        dao.insertMessage(1, false, "a2", (byte) 3, (byte) 0, 0, false, (byte) 1, "2020-01-01 12:00:00");

        List<ModelMessage> rows = dao.getMessageList();
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).getModId());
        assertEquals("a2", rows.get(0).getModData());
        // A list row takes its text and data type from that partner's newest message, here a2 with
        // type 3.
        assertEquals(3, rows.get(0).getModDataType());
        assertEquals(2, rows.get(1).getModId());
        assertEquals((short) 3, rows.get(1).getModImage());
    }

    @Test
    public void statusUpdatesTouchOnlyTheirSide() {
        // Partner 5 has a sent row with status 2, a sent row with status 3 and a received row with
        // status 1; partner 6 has a sent row with status 2.
        dao.insertMessage(5, true, "sent", (byte) 1, (byte) 0, 0, false, (byte) 2, "2020-01-01 10:00:00");
        dao.insertMessage(5, true, "uploading", (byte) 2, (byte) 0, 0, true, (byte) 3, "2020-01-01 10:00:01");
        dao.insertMessage(5, false, "unread", (byte) 1, (byte) 0, 0, false, (byte) 1, "2020-01-01 10:00:02");
        dao.insertMessage(6, true, "other", (byte) 1, (byte) 0, 0, false, (byte) 2, "2020-01-01 10:00:03");

        // Sent rows of partner 5 go to status 1 except the one at status 3, and no other row
        // changes: "1,3,1,2".
        dao.updateMessageStatus(true, 5, (byte) 1);
        assertEquals("1,3,1,2", statuses());
        // Only the received row of partner 5 changes: "1,3,0,2".
        dao.updateMessageStatus(false, 5, (byte) 0);
        assertEquals("1,3,0,2", statuses());
    }

    @Test
    public void oneVoiceRowPlaysAtATimeARowThatIsGoneIsSkippedAndARowLeftResumesWhereItStood() {
        List<Integer> redrawn = new java.util.ArrayList<>();
        // The adapter's callback records each position it is asked to redraw.
        MessageDetailAdapter adapter = new MessageDetailAdapter(ctx, 1, "p", (short) -1, new MessageDetailAdapter.MessageDetailAdapterCallback() {
            public void onImageDetail(byte imageFrom, String fileName, byte mediaFrom) { }
            public void onUserDetail() { }
            public void onMediaReUpload(long id, String fileName, byte type, byte mediaFrom, int duration) { }
            public void onAdapterNotifyChanged(int position) { redrawn.add(position); }
        });
        // Three voice rows with ids 1 to 3, each 2000 ms long, each with its own audio URL.
        for (long id = 1; id <= 3; id++) {
            ModelMessageDetail m = new ModelMessageDetail(id, true, "f" + id, (byte) 3, (byte) 0, 2000, false, (byte) 2, "2020-01-01 10:00:00");
            m.getModPlayer().setUrl(AppUtils.serverUrl + "AppAudio/getData/x?audio=f" + id);
            adapter.messages.add(m);
        }
        try {
            // A second toggle on the same row pauses it: the row is not playing, the player is not
            // set to play, and playingUId still names row 1.
            MessageDetailAdapter.togglePlayback(adapter, 1);
            MessageDetailAdapter.togglePlayback(adapter, 1);
            assertFalse(adapter.messages.get(0).getModPlayer().isPlaying);
            assertFalse(adapter.player.getPlayWhenReady());
            assertEquals(1, adapter.playingUId);
            // Starting row 2 stops row 1, so one row plays at a time.
            MessageDetailAdapter.togglePlayback(adapter, 2);
            assertFalse(adapter.messages.get(0).getModPlayer().isPlaying);
            assertTrue(adapter.messages.get(1).getModPlayer().isPlaying);
            // Row 2 leaves the list while it plays; starting row 3, now at index 1, must still
            // work.
            adapter.messages.remove(1);
            MessageDetailAdapter.togglePlayback(adapter, 3);
            assertTrue(adapter.messages.get(1).getModPlayer().isPlaying);
            assertEquals(3, adapter.playingUId);
            // No redraw at -1 was requested for the removed row.
            assertFalse(redrawn.contains(-1));
            // a row left part way resumes where its bar stands
            adapter.messages.get(0).getModPlayer().position = 1200;
            MessageDetailAdapter.togglePlayback(adapter, 1);
            // Toggling row 1 again seeks the shared player to that bar position.
            assertEquals(1200, adapter.player.getCurrentPosition());
        } finally {
            // The player is released in finally, so its thread does not outlive the test.
            adapter.player.release();
        }
    }

    @Test
    public void iceCandidateBeforeOfferIsKeptAndConnects() throws Exception {
        boolean[] connected = new boolean[1];
        // The callback receives whether the connection came up; the call uses id 424242.
        app.call.webrtc.WebRtcCall callee = new app.call.webrtc.WebRtcCall(424242, ctx, ok -> {
            connected[0] = ok;
            return kotlin.Unit.INSTANCE;
        });
        // The candidate is handed over before any offer exists.
        callee.handleSignal(new JSONObject("{\"type\":\"candidate\",\"id\":\"audio\",\"label\":0,\"candidate\":\"candidate:1 1 udp 1 127.0.0.1 9 typ host\"}"));
        // The offer then arrives; the kept candidate is applied and the connection reports
        // success.
        callee.handleSignal(new JSONObject("{\"type\":\"offer\",\"sdp\":\"v=0\\r\\n\"}"));
        assertTrue(connected[0]);
        // Closing the connection lets go of the call before the test ends.
        callee.closeConnection();
    }

    // --- helpers ---


    private void waitOnline(MessageDetailFragment chat) throws Exception {
        // Only the state dump is added: the same timeout is raised with socket, fragment, user and
        // event bus details.
        try {
            waitFor(() -> chat.isOnline);
        } catch (AssertionError e) {
            throw new AssertionError("socket " + app.socket.ChatSocket.instance + " " + (app.socket.ChatSocket.instance == null ? "" : app.socket.ChatSocket.instance.connected + " " + app.socket.ChatSocket.instance.mSocket.connected())
                    + " fragments " + controller.get().getSupportFragmentManager().getFragments() + " status " + text(chat.requireView(), ViewIds.messageDetailUserStatusTextView)
                    + " myUserId " + AppUtils.myUserId + " chat " + chat.modId + " bus " + org.greenrobot.eventbus.EventBus.getDefault().hasSubscriberForEvent(com.eltenia.android.Background.Events.EventBusUserStatus.class));
        }
    }

    /**
     * Like waitForFragment, but it skips the given old fragment, so a repeated screen of the same
     * type is told apart.
     */
    private <T extends Fragment> T waitForNewFragment(Class<T> type, Fragment old) throws Exception {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                // A match must have its view built; of several matches the last one in the
                // fragment list wins.
                if (type.isInstance(f) && f != old && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * Sends one touch event at the given x and y = 10, with the current uptime as both down time
     * and event time.
     */
    private static void touch(View v, int action, float x) {
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
        v.dispatchTouchEvent(e);
        // The event comes from the MotionEvent pool and is returned to it once dispatched.
        e.recycle();
    }

    /**
     * A call control message: a process value for the given receiver.
     */
    private static JSONObject process(int process, int receiver) throws Exception {
        return new JSONObject().put("process", process).put("receiver", receiver);
    }

    /**
     * An incoming call: process 0 to the receiver with the caller's id.
     */
    private static JSONObject call(int caller, int receiver) throws Exception {
        return process(0, receiver).put("id", caller);
    }

    /**
     * A minimal session description of the given type, offer or answer, for the relay.
     */
    private static JSONObject sdp(String type, int receiver) throws Exception {
        return new JSONObject().put("type", type).put("sdp", "v=0\r\n").put("receiver", receiver);
    }

    private static JSONObject candidate(int receiver) throws Exception {
        return new JSONObject().put("type", "candidate").put("id", "audio").put("label", 0)
                .put("candidate", "candidate:1 1 udp 1 127.0.0.1 9 typ host").put("receiver", receiver);
    }

    /**
     * The stored status of one row as text, or "" when the row does not exist.
     */
    private String statusOf(long rowId) {
        return statuses("select status from tbl_messages where id=" + rowId);
    }

    /** Taps the list row and waits for the conversation screen. */
    private MessageDetailFragment openConversation(MessageFragment list, int pos) throws Exception {
        // The row must be laid out first, or no holder exists for that position.
        layout(list).findViewHolderForAdapterPosition(pos).itemView.performClick();
        return waitForFragment(MessageDetailFragment.class);
    }

    /**
     * Waits for a fragment of the type with its view built; when several exist, the last one in
     * the fragment list is returned.
     */
    private <T extends Fragment> T waitForFragment(Class<T> type) throws Exception {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * Reads the text of the TextView with that id under the root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The socket adds from its own thread while the test reads, so the list is copy-on-write.
     */
    private static List<JSONObject> events(Socket s, String event) {
        List<JSONObject> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each event's first argument is taken as a JSON object.
        s.on(event, a -> got.add((JSONObject) a[0]));
        return got;
    }

    /**
     * A message as the partner sends it: URL-encoded text, no user name, image -1, from 0 and
     * duration 0.
     */
    private static JSONObject message(int receiver, String text, int type) throws Exception {
        JSONObject m = new JSONObject();
        m.put("receiver", receiver);
        m.put("username", "");
        m.put("image", -1);
        // URL-encoded here once, as the app expects on receipt.
        m.put("data", URLEncoder.encode(text, "UTF-8"));
        m.put("type", type);
        m.put("from", 0);
        m.put("duration", 0);
        return m;
    }

    /**
     * A status change for the receiver's sent messages.
     */
    private static JSONObject statusMessage(int receiver, int status) throws Exception {
        JSONObject m = new JSONObject();
        m.put("receiver", receiver);
        m.put("status", status);
        return m;
    }

    /**
     * A RecyclerView in a test is not laid out on its own, and findViewHolderForAdapterPosition
     * returns null until its holders are bound.
     */
    private static RecyclerView layout(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // Measures with an exact 1080 by 1920 size and lays it out at that size, which binds the
        // rows that fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Every row's status in id order, joined with commas.
     */
    private String statuses() {
        return statuses("select status from tbl_messages order by id");
    }

    /**
     * The first column of every result row, joined with commas; a query with no rows gives "".
     */
    private String statuses(String sql) {
        StringBuilder b = new StringBuilder();
        Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) b.append(b.length() > 0 ? "," : "").append(c.getString(0));
        c.close();
        return b.toString();
    }

    /**
     * The first column of the first row as an int; used only for count queries, which always
     * return one row.
     */
    private int count(String sql) {
        Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Starts AppMain with a stored auth code of a registered account and waits for the list tab. */
    private MessageFragment startSignedIn(String code) throws Exception {
        // The auth code is stored where AppMain reads it at start, so it starts signed in; commit
        // writes it before the activity is built.
        ctx.getSharedPreferences(com.eltenia.android.Background.Enums.PreferencesEnum.PREF_NAME.getPVal(), Context.MODE_PRIVATE)
                .edit().putString(com.eltenia.android.Background.Enums.PreferencesEnum.SHARED_AUTH_CODE.getPVal(), code).commit();
        // Granted ahead so no permission prompt stops the camera or recorder flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(AppMain.class).setup();
        AppMain activity = controller.get();
        MessageFragment[] found = new MessageFragment[1];
        try {
        // Signed in means the list tab has its view and ChatSocket is connected; a test run before
        // that would miss socket events.
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MessageFragment && f.getView() != null) found[0] = (MessageFragment) f;
            }
            return found[0] != null && app.socket.ChatSocket.instance != null
                    && app.socket.ChatSocket.instance.connected;
        });
        } catch (AssertionError e) {
            // On timeout the fragments, socket, signed-in user, last dialog and last toast are put
            // in the message.
            throw new AssertionError("state " + activity.getSupportFragmentManager().getFragments() + " socket "
                    + app.socket.ChatSocket.instance + " user " + app.state.AppState.userId + " code " + app.state.AppState.authCode
                    + " dialog " + ShadowDialog.getLatestDialog() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return found[0];
    }

    /**
     * The conversation list's recycler, laid out so its rows can be found.
     */
    private static RecyclerView layout(MessageFragment list) {
        return layout(list.requireView(), ViewIds.messageRecyclerView);
    }

    /**
     * The data text of a list row at the given position.
     */
    private static String rowText(MessageFragment list, int pos) {
        RecyclerView rv = layout(list);
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(ViewIds.messageRowDataView))
                .getText().toString();
    }

    /**
     * Runs the main looper for 50 ms of looper time, which also runs posted tasks due in that
     * window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Fails with "timed out" once ten seconds of wall time pass without the condition holding.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each turn idles the main looper and sleeps 20 ms of real time, so socket and HTTP
            // threads get their turn.
            idle();
            Thread.sleep(20);
        }
        // One more idle after success, so work the satisfied condition triggered on the main
        // looper runs too.
        idle();
    }

    /** A partner with one earlier message stored, so the conversation list has its row; returns its socket. */
    private Socket partner(int peer) throws Exception {
        // One stored message from 2020-01-01 gives the partner a list row at position 0.
        dao.saveUser(false, false, peer, "peer", (short) -1, null);
        dao.insertMessage(peer, false, "x", (byte) 1, (byte) 0, 0, false, (byte) 0, "2020-01-01 10:00:00");
        return peerSocket(peer);
    }

    /** A second user: a test socket.io client with the app's token envelope. */
    Socket peerSocket(int id) throws Exception {
        // The token is the partner's id, sealed with Token.seal.
        String token = Token.seal("{\"id\":" + id + "}");
        IO.Options o = new IO.Options();
        // forceNew gives every partner its own connection instead of a shared one.
        o.forceNew = true;
        Socket s = IO.socket(AppUtils.INSTANCE.getSocketUrl() + "?token=" + URLEncoder.encode(token, "UTF-8"), o);
        AtomicBoolean up = new AtomicBoolean();
        s.on(Socket.EVENT_CONNECT, a -> up.set(true));
        s.connect();
        // Recorded before the wait, so tearDown closes the socket even when connecting times out.
        peers.add(s);
        // Returns only once the server has accepted the connection.
        waitFor(up::get);
        return s;
    }

    static int register(String code, String name) throws Exception {
        // The id is asked for first, then the name and gender are registered under the same code.
        int id = accountId(code);
        post("AppAuth/setRegister", "{\"auth_code\":\"" + code + "\",\"username\":\"" + name + "\",\"gender\":1}");
        return id;
    }

    static int accountId(String code) throws Exception {
        // The server answers with a JSON object whose id field is the account id.
        return new JSONObject(post("AppMain/getData", "{\"auth_code\":\"" + code + "\"}")).getInt("id");
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.serverUrl + path).openConnection();
        c.setDoOutput(true);
        // The body is form-encoded with a single token field holding the sealed JSON.
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(Token.seal(json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The delimiter \A reads the whole response in one token; an empty body gives "".
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
