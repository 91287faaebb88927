// Stand-in for CameraX's androidx.camera.core.CameraInfo (no camera on this machine): the torch and
// zoom state of a bound camera, as LiveData.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {

    LiveData<Integer> getTorchState();

    LiveData<ZoomState> getZoomState();
}
