/*
 * Runs on the UI thread once a video path arrives: it first invokes the callback's completion
 * action, then hides the activity's base loader view.
 */
package app.talrivo;

import android.view.View;

import app.main.ViewIds;

public final class LoaderHideRunnable implements java.lang.Runnable {

    public final VideoPathCallback callback;

    public LoaderHideRunnable(VideoPathCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onComplete.invoke();
        callback.activity.findViewById(ViewIds.talriVoBaseLoaderView).setVisibility(View.GONE);
    }
}
