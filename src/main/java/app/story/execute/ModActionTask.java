/*
 * Stores the mod image of the story at position in the fragment's adapter through DatabaseHelper's
 * dao, keyed by that story's mod id. It throws a NullPointerException if the fragment has no
 * context, and position must index the adapter's current story list.
 */
package app.story.execute;

import android.content.Context;

import app.database.DatabaseHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ModActionTask implements Runnable {
    public final StoryWallListener listener;
    public final int position;

    @Override
    public final void run() {
        Context context = this.listener.fragment.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        DatabaseHelper.getInstance(context).dao.updateImage(this.listener.fragment.getAdapter().stories.get(position).getModId(), this.listener.fragment.getAdapter().stories.get(position).getModImage());
    }

    public ModActionTask(StoryWallListener listener, int position)
    {
        this.listener = listener;
        this.position = position;
    }

}
