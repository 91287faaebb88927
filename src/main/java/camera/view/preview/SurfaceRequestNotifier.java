/*
 * Runnable that passes one SurfaceRequest to the surface request callback of a
 * SurfaceViewImplementation, so that the hand-off can be queued and run later.
 */
package camera.view.preview;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.view.SurfaceViewImplementation;

public final class SurfaceRequestNotifier implements Runnable {

        public final SurfaceViewImplementation viewImpl;
        public final SurfaceRequest surfaceRequest;

        public SurfaceRequestNotifier(SurfaceViewImplementation viewImpl, SurfaceRequest surfaceRequest) {
            super();
            this.viewImpl = viewImpl;
            this.surfaceRequest = surfaceRequest;
        }

        @Override
        public void run() {
            viewImpl.mSurfaceRequestCallback.setSurfaceRequest(surfaceRequest);
        }
    }
