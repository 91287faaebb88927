package app.block;

/**
 * Notifies an insertion at startPosition, using the whole current list size as the count.
 */
public final class NotifyInsertedRunnable implements Runnable {
  public final BlockListAdapter adapter;
  public final int startPosition;

  @Override
  public final void run() {
    BlockListAdapter blockListAdapter = this.adapter;
    blockListAdapter.notifyItemRangeInserted(startPosition, blockListAdapter.blocks.size());
  }

  public NotifyInsertedRunnable(BlockListAdapter blockListAdapter, int i) {
    this.adapter = blockListAdapter;
    this.startPosition = i;
  }
}
