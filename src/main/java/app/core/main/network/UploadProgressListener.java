/*
 * Connects a multipart upload's byte counter to the callback held by its HttpMultiPartPostMain
 * task. The listener is bound to one task and reads task.callback on every report, so a callback
 * set or cleared later takes effect.
 */
package app.core.main.network;

import com.eltenia.android.Api.RequestProgressListener;
import com.eltenia.android.Api.HttpMultiPartPostMain;

/**
 * Turns the written byte counts of an upload into the task callback's onProgress: status 0 when
 * nothing is written yet, 1 with the written share (0..1) while writing, 2 once every byte is
 * written. It runs on the uploading thread.
 */
public final class UploadProgressListener implements RequestProgressListener {

    public final HttpMultiPartPostMain task;

    public UploadProgressListener(HttpMultiPartPostMain task) {
        this.task = task;
    }

    @Override
    public void onRequestProgress(long bytesWritten, long contentLength) {
        if (task.callback == null) {
            return;
        }
        if (bytesWritten == 0) {
            task.callback.onProgress((byte) 0, 0f);
        } else if (contentLength > 0 && bytesWritten >= contentLength) {
            task.callback.onProgress((byte) 2, 1f);
        } else {
            // Example: 512 of 2048 bytes gives status 1 with 0.25; with a length of 0 or less the
            // status stays 1 at 0 and never reaches 2.
            task.callback.onProgress((byte) 1, contentLength > 0 ? (float) bytesWritten / contentLength : 0f);
        }
    }
}
