/*
 * Builds a progressive media source from the file path already stored in the activity's videoData
 * and prepares the activity's player with it. This needs videoData to be set before invoke runs.
 */
package app.talrivo;

import android.net.Uri;

import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.eltenia.android.Foreground.TalriVo.TalriVoMain;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PlayerPrepareAction extends Lambda<Unit> implements Function0<Unit> {

    public final TalriVoMain activity;

    public PlayerPrepareAction(TalriVoMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        MediaSource source = new ProgressiveMediaSource.Factory(activity.dataSourceFactory)
            .createMediaSource(Uri.fromFile(new File(activity.videoData)));

        // ClippingMediaSource takes positions in microseconds, so 0 to 15,000,000 keeps only the
        // first 15 seconds of the video.
        source = new ClippingMediaSource(source, 0, 15000000);
        activity.player.prepare(source);

        return Unit.INSTANCE;
    }
}
