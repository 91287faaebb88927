/*
 * Reports every row from startPosition to the current end of blocks as newly inserted. For
 * example, startPosition 5 with 8 rows reports 3 insertions starting at 5.
 */
package app.block;

/**
 * Notifies an insertion at startPosition of the rows added since.
 */
public final class NotifyInsertedRunnable implements Runnable {
  public final BlockListAdapter adapter;
  public final int startPosition;

  @Override
  public final void run() {
    BlockListAdapter blockListAdapter = this.adapter;
    blockListAdapter.notifyItemRangeInserted(startPosition, blockListAdapter.blocks.size() - startPosition);
  }

  public NotifyInsertedRunnable(BlockListAdapter blockListAdapter, int startPosition) {
    this.adapter = blockListAdapter;
    this.startPosition = startPosition;
  }
}
