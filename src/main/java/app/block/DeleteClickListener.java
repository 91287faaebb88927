/*
 * Confirms deletion of one row by posting its modId as target_id to AppBlock/setDelete, with the
 * loader shown while the request runs. DeleteCallback handles the reply, but only while the
 * fragment still has a view; there it hides the loader. On status 200 it sends a process message
 * over the chat socket and drops the id from AppState.blockIds. It then removes the row from the
 * adapter and refreshes the empty view. Any other status shows an error popup instead.
 */
package app.block;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.AppCallback;
import com.eltenia.android.Background.Models.ModelBlock;
import com.eltenia.android.R;

import java.util.TreeMap;

import app.state.AppState;
import app.network.api.ApiRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Confirm handler of the delete dialog. The row is captured when the dialog is built, and its
 * position is looked up again when the reply arrives, as rows may have gone or come meanwhile.
 */
public final class DeleteClickListener implements DialogInterface.OnClickListener {
  public DeleteClickListener(BlockFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
    // The adapter is read while the dialog is being built, so the position passed in must be valid
    // at that moment.
    this.row = BlockFragment.getAdapter(fragment).blocks.get(position);
  }

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    BlockFragment.getCallback(fragment).onLoader(true);
    // TreeMap keeps the request parameters ordered by key.
    TreeMap<String, Object> data = new TreeMap<>();
    data.put("target_id", row.getModId());

    new ApiRequest(data, new DeleteCallback()).execute(new String[]{"AppBlock/setDelete"});
  }

  /** Handles the server's answer to the delete request. */
  final class DeleteCallback extends Lambda implements Function2 {

    DeleteCallback() {
      super(2);
    }

    DeleteClickListener outer() {
      return DeleteClickListener.this;
    }

    @Override
    public Object invoke(Object o1, Object o2) {
      int statusCode = (int) o1;
      if (o2 == null) {
        // checkNotNullParameter throws when data is null, so a null payload never reaches the view
        // handling.
        Intrinsics.checkNotNullParameter(o2, "data");
      }
      // A null view means the fragment has lost its UI. The reply is then dropped, and the loader
      // is left as it is.
      View view = fragment.getView();
      if (view != null) {
        BlockFragment.getCallback(fragment).onLoader(false);
        if (statusCode == 200) {
          // Must be reassigned before SendProcessRunnable runs, because that runnable reads the
          // row at outer().position.
          position = BlockFragment.getAdapter(fragment).blocks.indexOf(row);
          // runs on the current thread
          new Thread(new SendProcessRunnable(this)).run();
          fragment.removedCount++;
          Integer itemToRemove = null;
          boolean found = false;
          // Linear search for the first blockIds entry equal to the deleted row's modId. Only that
          // first match is removed, and nothing is removed when no entry matches.
          for (int index = 0; index != AppState.blockIds.size(); ++index) {
            int modelId = AppState.blockIds.get(index);
            BlockListAdapter adapter = fragment.adapter;
            if (adapter == null) {
              Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }
            if (modelId == adapter.blocks.get(position).getModId()) {
              found = true;
              itemToRemove = index;
              break;
            }
          }

          if (found) {
            // intValue() selects remove(int index), not remove(Object). For example, index 2 drops
            // the third entry rather than an entry equal to the Integer 2.
            AppState.blockIds.remove(itemToRemove.intValue());
          }

          BlockListAdapter adapter = fragment.adapter;
          if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
          }

          // The list removal and notifyItemRemoved use the same position, so the animation removes
          // exactly the row dropped from blocks.
          adapter.blocks.remove(position);
          RecyclerView.Adapter rcvAdapter = fragment.adapter;
          if (rcvAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
          }
          rcvAdapter.notifyItemRemoved(position);

          fragment.refreshEmptyView();
        } else {
          AppCallback callback = BlockFragment.getCallback(fragment);
          String string = fragment.getString(R.string.later_error_text);
          callback.onPopupMessage(false, string);
        }
      }

      return Unit.INSTANCE;
    }
  }

  public final BlockFragment fragment;
  public int position;
  public final ModelBlock row;
}
