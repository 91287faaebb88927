/*
 * Timer task that adds 10 to a story item's resumeCount on each tick while nothing blocks
 * playback, and posts the new count to the UI thread through a ProgressUpdater. Once the count
 * reaches durationMs, it pauses the item and posts the duration with true instead.
 */
package app.story.shower;

import android.app.Activity;

import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;

public final class AutoScrollTask extends TimerTask {
    public final AutoScrollStarter owner;

    public AutoScrollTask(AutoScrollStarter starter) {
        owner = starter;
    }

    @Override
    public void run() {
        StoryShowerItemFragment fragment = owner.fragment;
        if (!fragment.isPaused) {
            int durationMs = fragment.durationMs;
            // This check comes before the blocking flags, so an item at its duration is paused
            // even while loading or hidden. For a duration of 5000, a count of 4990 first steps to
            // 5000, and the next tick pauses.
            if (fragment.resumeCount >= durationMs) {
                fragment.isPaused = true;
                Activity activity = fragment.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                activity.runOnUiThread(new ProgressUpdater(fragment, durationMs, true));
            }
            else if (!fragment.isImageLoading && !fragment.isPlayerEnded
                    && !fragment.isHidden && !fragment.isReleased && !fragment.isMessageOpened
                    && !fragment.isReportOpened) {
                fragment.resumeCount = fragment.resumeCount + 10;
                Activity activity = fragment.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                activity.runOnUiThread(new ProgressUpdater(fragment, fragment.resumeCount, false));
            }
        }
    }
}
