/*
 * Turns a session capture callback into a future. When CallbackToFutureAdapter calls
 * attachCompleter, the resolver builds a PreviewStreamStateObserver$2 that holds the completer and
 * the camera info. It records that callback in the shared callbacks list and registers it with the
 * camera, and the future completes when that callback completes it.
 */
package camera.view.preview;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.view.PreviewStreamStateObserver;
import androidx.camera.view.PreviewStreamStateObserver$2;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.List;

public final class CaptureResultResolver implements CallbackToFutureAdapter.Resolver {
        public final PreviewStreamStateObserver observer;
        public final CameraInfo cameraInfo;
        /**
         * The list comes from the caller, which therefore sees every callback added here.
         */
        public final List callbacks;

        public CaptureResultResolver(PreviewStreamStateObserver observer, CameraInfo cameraInfo, List callbacks) {
            super();
            this.observer = observer;
            this.cameraInfo = cameraInfo;
            this.callbacks = callbacks;
        }

        @Override
        public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
            PreviewStreamStateObserver$2 captureCallback = new PreviewStreamStateObserver$2(observer, completer, cameraInfo);
            callbacks.add(captureCallback);
            ((CameraInfoInternal) cameraInfo).addSessionCaptureCallback(CameraXExecutors.directExecutor(), captureCallback);
            // The returned string only labels the future for debugging.
            return "waitForCaptureResult";
        }

    }
