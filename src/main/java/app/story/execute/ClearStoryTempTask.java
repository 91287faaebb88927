/*
 * Deletes the story process directory that AppUtils resolves from the view's context, recursively
 * and only if it exists. StoryExecuteView runs it during construction, and exceptions are printed
 * rather than rethrown.
 */
package app.story.execute;

import java.io.File;

import app.config.AppUtils;
import kotlin.io.FilesKt;

public final class ClearStoryTempTask implements Runnable {
    public final StoryExecuteView storyExecuteView;

    @Override
    public final void run() {
        try {
            File storyProcessDir = AppUtils.INSTANCE.getStoryProcessDirectory(this.storyExecuteView.context);
            if (storyProcessDir.exists()) {
                FilesKt.deleteRecursively(storyProcessDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ClearStoryTempTask(StoryExecuteView v) {
        this.storyExecuteView = v;
    }
}
