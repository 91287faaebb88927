/*
 * Sends the conversation partner's id (modId) on the user status channel of the shared socket. If
 * no socket exists yet, it first creates the singleton with the fragment's context.
 */
package app.messagedetail;

import android.content.Context;

import app.socket.ChatSocket;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserStatusSender implements Runnable {

    public final MessageDetailFragmentBase fragment;

    @Override
    public final void run() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("id", fragment.modId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fragment must be attached: a null context throws a NullPointerException before
        // anything is emitted, even though the JSON has already been built.
        Context context = fragment.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        if (ChatSocket.instance == null) {
            ChatSocket.instance = new ChatSocket(context);
        }
        ChatSocket socket = ChatSocket.instance;
        if (socket == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        socket.emitIfConnected("user_status_channel_app2server", jsonParams);
    }

    public UserStatusSender(MessageDetailFragmentBase fragment) {
        this.fragment = fragment;
    }
}
