/*
 * Emits a JSON object with the row's modId and a process value of 1 on the
 * user_process_channel_app2server socket event. The shared ChatSocket is created on first use. The
 * row is looked up at the listener's position when run() executes, so the delete callback must
 * update that position before running this.
 */
package app.block;

import android.content.Context;

import app.socket.ChatSocket;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendProcessRunnable implements Runnable {
  public final DeleteClickListener.DeleteCallback callback;

  @Override
  public final void run() {
    JSONObject jsonObj = new JSONObject();
    BlockListAdapter blockListAdapter = BlockFragment.getAdapter(callback.outer().fragment);
    try {
      jsonObj.put("id", blockListAdapter.blocks.get(callback.outer().position).getModId());
      jsonObj.put("process", 1);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    Context context = callback.outer().fragment.getContext();
    if (context == null) {
      Intrinsics.throwNpe();
    }
    if (ChatSocket.instance == null) {
      ChatSocket.instance = new ChatSocket(context);
    }
    ChatSocket.instance.emitIfConnected("user_process_channel_app2server", jsonObj);
  }

  public SendProcessRunnable(DeleteClickListener.DeleteCallback deleteCallback) {
    this.callback = deleteCallback;
  }
}
