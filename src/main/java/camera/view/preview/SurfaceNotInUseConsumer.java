/*
 * Consumer for a SurfaceRequest result that ignores the result's contents and tells the
 * SurfaceViewImplementation owning the given callback that its surface is no longer in use.
 */
package camera.view.preview;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.view.SurfaceViewImplementation;
import androidx.core.util.Consumer;

public final class SurfaceNotInUseConsumer implements Consumer<SurfaceRequest.Result> {
        public final SurfaceViewImplementation.SurfaceRequestCallback callback;

        public SurfaceNotInUseConsumer(SurfaceViewImplementation.SurfaceRequestCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void accept(SurfaceRequest.Result result) {
            // this$0 is the SurfaceViewImplementation that encloses the callback.
            callback.this$0.notifySurfaceNotInUse();
        }
    }
