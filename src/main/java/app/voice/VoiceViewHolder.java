/*
 * Holds the view it is given; the context argument is not kept.
 */
package app.voice;

import android.content.Context;
import android.view.View;

public final class VoiceViewHolder {
    public final View view;

    public VoiceViewHolder(final Context context, final View view) {
        this.view = view;
    }
}
