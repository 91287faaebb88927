/*
 * Builds an ExoPlayer progressive media source from the URL stored on the message at position,
 * starts the adapter's shared player on it and restores any saved playback offset. It is a
 * zero-argument Kotlin function, so the caller runs it through invoke(). Once the player is
 * prepared, it reports the same position to the adapter's callback so that row can be redrawn.
 */
package app.messagedetail;

import android.net.Uri;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.eltenia.android.R;
import com.eltenia.android.Foreground.MessageDetail.MessageDetailAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MediaPlayerPrepare extends Lambda implements Function0 {

    public final MessageDetailAdapter adapter;
    public final int position;

    @Override
    public Object invoke() {
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(adapter.context, Util
                .getUserAgent(adapter.context, adapter.context.getString(R.string.app_name)));

        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(factory)
                        .createMediaSource(Uri.parse(adapter.messages.get(position).getModPlayer().url));

        // Setting play-when-ready before prepare makes playback start as soon as enough has
        // buffered, with no separate play call.
        adapter.player.setPlayWhenReady(true);
        adapter.player.prepare(mediaSource);

        // resume from the stored position, if any
        if (adapter.messages.get(position).getModPlayer().position > 0) {
            // The seek comes after prepare so it applies to the new source; a position of 0
            // or below plays from the start.
            adapter.player.seekTo(adapter.messages.get(position).getModPlayer().position);
        }

        adapter.callback.onAdapterNotifyChanged(position);

        return Unit.INSTANCE;
    }

    public MediaPlayerPrepare(MessageDetailAdapter adapter, int position) {
        // Arity 0 matches Function0.
        super(0);
        this.adapter = adapter;
        this.position = position;
    }
}
