/*
 * Reports a range insertion to the story wall adapter, starting at position and as long as items.
 * For example, position 10 with 5 items marks rows 10 to 14 as new, so the adapter must already
 * hold them.
 */
package app.story.execute;

import java.util.List;

public final class NotifyItemsInsertedTask implements Runnable {

    public final StoryWallAdapter adapter;
    public final int position;
    public final StoryWallListener listener;
    public final List items;

    @Override
    public final void run() {
        // The inserted count is the number of items appended at position.
        this.adapter.notifyItemRangeInserted(this.position, this.items.size());
    }

    public NotifyItemsInsertedTask(StoryWallAdapter adapter, int position, StoryWallListener listener, List items) {
        this.adapter = adapter;
        this.position = position;
        this.listener = listener;
        this.items = items;
    }


}
