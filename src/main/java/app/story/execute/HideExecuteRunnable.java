/*
 * Hides the panel of the listener's outer StoryExecuteView, which also invokes its onClose; it is
 * posted 500 ms after a successful upload.
 */
package app.story.execute;

public final class HideExecuteRunnable implements Runnable {

    public final StoryExecuteView.ExecuteStatusListener listener;

    @Override
    public final void run() {
        listener.storyExecuteView.setExecuteViewVisible(false);
    }

    public HideExecuteRunnable(StoryExecuteView.ExecuteStatusListener listener) {
        this.listener = listener;
    }
}
