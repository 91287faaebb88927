/*
 * Sends a wrapped OkHttp request body unchanged while reporting upload progress. writeTo first
 * reports 0 of the total. It then sends the wrapped body's bytes through an Okio buffer over a
 * forwarding sink, which adds each write's byte count to a running total and passes that total and
 * the length to the listener.
 */
package lib.http.upload.progress;

import androidx.annotation.NonNull;

import com.eltenia.android.Api.RequestProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Sends the wrapped body unchanged and reports to the listener how many of its bytes have been
 * written: once with 0 before the first byte, then after every write.
 */
public final class ProgressRequestBody extends RequestBody {

    private final RequestBody body;

    private final RequestProgressListener listener;

    public ProgressRequestBody(@NonNull RequestBody body, @NonNull RequestProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        // The length is read once, so every progress call reports the same total; a body whose
        // length is unknown passes OkHttp's -1 through as that total.
        final long contentLength = contentLength();
        listener.onRequestProgress(0, contentLength);
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            // The counter lives in a new anonymous sink, so each writeTo call starts again from 0;
            // writes of 8192 then 100 bytes report 8192 and then 8292.
            private long bytesWritten = 0;

            @Override
            public void write(@NonNull Buffer source, long byteCount) throws IOException {
                // The write is forwarded before it is counted, so a write that throws is never
                // reported.
                super.write(source, byteCount);
                bytesWritten += byteCount;
                listener.onRequestProgress(bytesWritten, contentLength);
            }
        });
        body.writeTo(countingSink);
        // The Okio buffer holds bytes until they are emitted, so without this flush the tail would
        // not reach sink and the final progress call would not happen.
        countingSink.flush();
    }
}
