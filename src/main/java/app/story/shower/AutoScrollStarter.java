/*
 * Each invoke creates a new Timer and stores it in the fragment before scheduling, replacing the
 * field's previous value.
 */
package app.story.shower;

import java.util.Timer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Starts the progress timer of one story page: every 10 ms an AutoScrollTask advances the page,
 * and a full bar moves the viewer on. The timer is kept in the fragment, whose onPause cancels it.
 */
public final class AutoScrollStarter implements Function0<Unit> {
    public final StoryShowerItemFragment fragment;

    public AutoScrollStarter(StoryShowerItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit invoke() {
        Timer timer = new Timer();
        fragment.progressTimer = timer;
        // The first tick comes after 1 ms, then every 10 ms on the Timer's own thread; fixed rate
        // catches up after delays.
        timer.scheduleAtFixedRate(new AutoScrollTask(this), 1L, 10L);
        return Unit.INSTANCE;
    }
}
