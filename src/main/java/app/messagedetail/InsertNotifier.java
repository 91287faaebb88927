package app.messagedetail;

import com.eltenia.android.Foreground.MessageDetail.MessageDetailAdapter;

/**
 * Notifies the adapter that items were inserted starting at position. The count is the full size
 * of the message list in the conversation screen's adapter; for example, position 10 with 25 messages
 * reports 25 items from index 10.
 */
public final class InsertNotifier implements Runnable {

    public final MessageDetailAdapter adapter;
    public final int position;
    public final MessageDetailFragment owner;

    @Override
    public final void run() {
        adapter.notifyItemRangeInserted(position, owner.getMAdapter().messages.size());
    }

    public InsertNotifier(MessageDetailAdapter adapter, int position, MessageDetailFragment owner) {
        this.adapter = adapter;
        this.position = position;
        this.owner = owner;
    }
}
