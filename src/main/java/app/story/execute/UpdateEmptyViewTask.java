package app.story.execute;

import android.view.View;
import android.widget.LinearLayout;

import app.main.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateEmptyViewTask implements Runnable {

    public final StoryWallListener listener;

    /**
     * Hides the empty view, then shows it again only when no stories remain, and always hides the
     * loader. Throws if the fragment's adapter is not yet set.
     */
    @Override
    public final void run() {
        int initialType = StoryWallFragment.INITIAL_TYPE;
        LinearLayout emptyView = (LinearLayout) listener.fragment.findCachedView((int)ViewIds.storyWallNullView);
        Intrinsics.checkExpressionValueIsNotNull(emptyView, "storyWallNullView");
        emptyView.setVisibility(View.GONE);
        StoryWallAdapter adapter = listener.fragment.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        if (adapter.stories.size() == 0) {
            LinearLayout emptyView1 = (LinearLayout) listener.fragment.findCachedView((int)ViewIds.storyWallNullView);
            Intrinsics.checkExpressionValueIsNotNull(emptyView1, "storyWallNullView");
            emptyView1.setVisibility(View.VISIBLE);
        }

        listener.fragment.setLoaderVisible(false);
    }

    public UpdateEmptyViewTask(StoryWallListener listener) {
        this.listener = listener;
    }
}
