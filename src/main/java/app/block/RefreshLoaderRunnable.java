package app.block;

/**
 * Refreshes the empty-state view first, then hides the loader through the fragment callback.
 */
public final class RefreshLoaderRunnable implements Runnable {
  public final ListControllerHolder holder;

  @Override
  public final void run() {
    BlockFragment blockFragment = this.holder.outer;
    blockFragment.updateEmptyView();
    BlockFragment.getCallback(blockFragment).onLoader(false);
  }

  public RefreshLoaderRunnable(ListControllerHolder listControllerHolder) {
    this.holder = listControllerHolder;
  }
}
