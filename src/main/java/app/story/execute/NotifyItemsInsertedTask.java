package app.story.execute;

import java.util.List;

public final class NotifyItemsInsertedTask implements Runnable {

    public final StoryWallAdapter adapter;
    public final int position;
    public final StoryWallListener listener;
    public final List items;

    @Override
    public final void run() {
        // The inserted count is read when run() executes: the full size of the fragment adapter's
        // stories list, starting at position.
        this.adapter.notifyItemRangeInserted(this.position, this.listener.fragment.getAdapter().stories.size());
    }

    public NotifyItemsInsertedTask(StoryWallAdapter adapter, int position, StoryWallListener listener, List items) {
        this.adapter = adapter;
        this.position = position;
        this.listener = listener;
        this.items = items;
    }


}
