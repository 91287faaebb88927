/*
 * Runnable that acts on its target according to a type code: type 0 refreshes an adapter's data,
 * and type 1 updates the holder's fragment empty view and then hides its loader.
 */
package app.follower;

public final class ListRefreshRunnable implements Runnable {

    public final Object target;
    /**
     * Selects the branch in run and how target is cast.
     */
    public final int type;

    public ListRefreshRunnable(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        if (i != 0) {
            if (i == 1) {
                ((ListControllerHolder) this.target).fragment.updateEmptyView();
                ((ListControllerHolder) this.target).fragment.setLoaderVisible(false);
                return;
            }
            throw null;
        }
        ((FollowerAdapter) this.target).notifyDataSetChanged();
    }
}
