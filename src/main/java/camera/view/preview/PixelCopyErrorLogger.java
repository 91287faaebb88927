/*
 * Listener for PixelCopy requests that logs the result code under the SurfaceViewImpl tag when a
 * copy does not succeed and does nothing on success.
 */
package camera.view.preview;

import android.util.Log;
import android.view.PixelCopy;

public final class PixelCopyErrorLogger implements PixelCopy.OnPixelCopyFinishedListener {
        /**
         * One shared instance is enough because the listener keeps no state.
         */
        public static final PixelCopyErrorLogger instance = new PixelCopyErrorLogger();

        public PixelCopyErrorLogger() {
            super();
        }

        @Override
        public void onPixelCopyFinished(int copyResult) {
            if (copyResult != PixelCopy.SUCCESS) {
                Log.e("SurfaceViewImpl", "PreviewView.SurfaceViewImplementation.getBitmap() failed with error " + copyResult);
            }
        }
    }
