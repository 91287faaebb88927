/*
 * Deletes the story directory that AppUtils resolves from the view's context, recursively and only
 * when it exists. Any exception is printed and swallowed, so the caller carries on.
 */
package app.story.execute;

import java.io.File;

import app.config.AppUtils;
import kotlin.io.FilesKt;

public final class ClearStoryFileTask implements Runnable {
    public final StoryExecuteView storyExecuteView;

    @Override
    public final void run() {
        try {
            File storyDir = AppUtils.INSTANCE.getStoryDirectory(this.storyExecuteView.context);
            if (storyDir.exists()) {
                FilesKt.deleteRecursively(storyDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ClearStoryFileTask(StoryExecuteView v) {
        this.storyExecuteView = v;
    }
}
