/*
 * Checks the local database for received messages from the conversation partner (modId) that still
 * have status 1. If there are any, it calls updateMessageStatus with status 0 for that owner and
 * sends the same status for this user and receiver over the shared socket. run() counts the rows
 * with a raw query and passes the boolean result to a local callback, which does both the update
 * and the emit. The fragment must be attached, because each getContext() call that returns null
 * ends in a NullPointerException.
 */
package app.messagedetail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.database.MessageDao;
import app.socket.ChatSocket;
import app.state.AppState;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageStatusUpdater implements Runnable {

    public final MessageDetailFragmentBase fragment;

    @Override
    public final void run() {
        Context context = fragment.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        MessageDao dao = DatabaseHelper.getInstance(context).dao;
        int ownerId = fragment.modId;
        // The callback reads fragment.modId again when it runs instead of using ownerId, so both
        // values come from the same field.
        final class UnreadCheckCallback extends Lambda implements Function1 {
            @Override
            public Object invoke(Object hasUnread) {
                if ((Boolean) hasUnread) {
                    Context fragmentContext = fragment.getContext();
                    if (fragmentContext == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkExpressionValueIsNotNull(fragmentContext, "context!!");
                    DatabaseHelper.getInstance(fragmentContext).dao.updateMessageStatus(false, fragment.modId, (byte) 0);
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("id", AppState.userId);
                        jsonParams.put("receiver", fragment.modId);
                        jsonParams.put("status", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Context socketContext = fragment.getContext();
                    if (socketContext == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkExpressionValueIsNotNull(socketContext, "context!!");
                    // The socket is a lazily created singleton, and the first caller's context is
                    // used to build it.
                    if (ChatSocket.instance == null) {
                        ChatSocket.instance = new ChatSocket(socketContext);
                    }
                    ChatSocket socket = ChatSocket.instance;
                    if (socket == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    socket.emitIfConnected("message_status_channel_app2server", jsonParams);
                }
                return Unit.INSTANCE;
            }

            UnreadCheckCallback() {
                super(1);
            }
        }
        Function1<Boolean, Unit> unreadCheck = new UnreadCheckCallback();
        Objects.requireNonNull(dao);
        // count received messages from this user that still have status 1
        String query = "select count(id) from tbl_messages where owner=" + ownerId + " and me=0 and status=1";
        SQLiteDatabase readableDatabase = dao.dbHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            unreadCheck.invoke(cursor.getInt(0) > 0);
        }
        // The cursor stays open until the callback, including its database update and emit, has
        // returned.
        cursor.close();
    }

    public MessageStatusUpdater(MessageDetailFragmentBase fragment) {
        this.fragment = fragment;
    }
}
