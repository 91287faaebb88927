// Stand-in for CameraX's androidx.camera.core.CameraControl (no camera on this machine): switches
// the torch and sets the zoom of a bound camera.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {

    ListenableFuture<Void> enableTorch(boolean torch);

    ListenableFuture<Void> setZoomRatio(float ratio);
}
