/*
 * Future resolver that hands a Surface to the current surface request of a
 * TextureViewImplementation. The future completes with the SurfaceRequest.Result that the request
 * reports for that surface.
 */
package camera.view.preview;

import android.view.Surface;

import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.view.TextureViewImplementation;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class SurfaceProviderResolver implements CallbackToFutureAdapter.Resolver {
        public final TextureViewImplementation viewImpl;
        public final Surface surface;

        public SurfaceProviderResolver(TextureViewImplementation viewImpl, Surface surface) {
            super();
            this.viewImpl = viewImpl;
            this.surface = surface;
        }

        @Override
        public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
            // mSurfaceRequest is read when the future is created, so it must be set by then; the
            // direct executor completes the future on the thread that reports the result.
            viewImpl.mSurfaceRequest.provideSurface(surface, CameraXExecutors.directExecutor(), completer::set);
            return "provideSurface[request=" + viewImpl.mSurfaceRequest + " surface=" + surface + "]";
        }
    }
