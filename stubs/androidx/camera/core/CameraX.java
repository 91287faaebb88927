// Stand-in for CameraX's androidx.camera.core.CameraX (no camera on this machine): the old static
// shutdown, which releases every camera the process has bound.
package androidx.camera.core;

import androidx.camera.lifecycle.ProcessCameraProvider;

public final class CameraX {

    private CameraX() {
    }

    public static void shutdown() {
        ProcessCameraProvider.shutdownProvider();
    }
}
