/*
 * A Runnable that sets the owning StoryShowerItemFragment's progress bar to a fixed value. When
 * finishOnDone is set, it also tells the owner's callback that the story finished.
 */
package app.story.shower;

import android.widget.ProgressBar;

import app.main.ViewIds;

public final class ProgressUpdater implements Runnable {
    public final void run() {
        // requireView throws IllegalStateException once the fragment has no view. That failure, or
        // any other, is printed and dropped, and storyFinish is then skipped.
        try {
            ProgressBar bar = (ProgressBar) this.owner.requireView().findViewById(ViewIds.storyShowerItemProgressBarView);
            bar.setProgress(this.progress);
            if (this.finishOnDone) {
                this.owner.callback.storyFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ProgressUpdater(StoryShowerItemFragment owner, int progress, boolean finishOnDone) {
        this.owner = owner;
        this.progress = progress;
        this.finishOnDone = finishOnDone;
    }

    public final StoryShowerItemFragment owner;
    public final int progress;
    public final boolean finishOnDone;

}
