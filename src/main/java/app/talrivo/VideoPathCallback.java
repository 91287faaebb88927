/*
 * Receives a processed video path and stores it in the activity's videoData. It then posts a
 * LoaderHideRunnable to the UI thread, so the completion action and the loader hiding run there
 * even when invoke is called from another thread.
 */
package app.talrivo;

import com.eltenia.android.Foreground.TalriVo.TalriVoMain;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class VideoPathCallback extends Lambda<Unit> implements Function1<String, Unit> {

    public final TalriVoMain activity;
    public final Function0<Unit> onComplete;

    public VideoPathCallback(TalriVoMain activity, Function0 onComplete) {
        super(1);
        this.activity = activity;
        this.onComplete = onComplete;
    }

    @Override
    public Unit invoke(String path) {
        if (path == null) {
            Intrinsics.checkNotNullParameter(path, "it");
            throw null;
        }

        // Stored before posting, so onComplete can already read the new path.
        activity.videoData = path;

        activity.runOnUiThread(new LoaderHideRunnable(this));

        return Unit.INSTANCE;
    }
}
