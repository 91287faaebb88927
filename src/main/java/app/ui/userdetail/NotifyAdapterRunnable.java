/*
 * Refreshes the fragment's image gallery adapter after its name list has changed, and
 * UserDetailLoadedCallback posts it with a delay. If the fragment's imageAdapter is still null, it
 * throws.
 */
package app.ui.userdetail;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class NotifyAdapterRunnable implements Runnable {
    public final UserDetailLoadedCallback callback;

    public NotifyAdapterRunnable(UserDetailLoadedCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        RecyclerView.Adapter adapter = callback.fragment.imageAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
    }
}
