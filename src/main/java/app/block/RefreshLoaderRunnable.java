/*
 * Refreshes the fragment's empty view and then hides its loader, packaged as one Runnable that can
 * be posted to another thread.
 */
package app.block;

public final class RefreshLoaderRunnable implements Runnable {
  public final BlockFragment holder;

  @Override
  public final void run() {
    BlockFragment blockFragment = this.holder;
    blockFragment.refreshEmptyView();
    BlockFragment.getCallback(blockFragment).onLoader(false);
  }

  public RefreshLoaderRunnable(BlockFragment listControllerHolder) {
    this.holder = listControllerHolder;
  }
}
