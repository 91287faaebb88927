/*
 * A single-method listener that reports progress while a request body is written.
 */
package com.eltenia.android.Api;

public interface RequestProgressListener {
        /**
         * Reports bytes written so far against the total body length.
         */
        void onRequestProgress(long bytesWritten, long contentLength);
}
