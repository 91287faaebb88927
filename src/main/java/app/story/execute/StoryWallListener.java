/*
 * Base for two-argument story wall callbacks that keep the fragment reachable. super(2) declares
 * arity two, and each subclass supplies invoke.
 */
package app.story.execute;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * A two-argument callback of the story wall, bound to its fragment. The tasks it starts
 * (ModActionTask, NotifyItemsInsertedTask, UpdateEmptyViewTask) reach the fragment through it.
 */
public abstract class StoryWallListener extends Lambda implements Function2 {
    public final StoryWallFragment fragment;

    public StoryWallListener(StoryWallFragment fragment) {
        super(2);
        this.fragment = fragment;
    }
}
