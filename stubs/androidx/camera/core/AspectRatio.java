// Stand-in for CameraX's androidx.camera.core.AspectRatio (the old API the camera screen calls; the
// served CameraX needs a device): the aspect ratio constants of a use case.
package androidx.camera.core;

public final class AspectRatio {

    public static final int RATIO_4_3 = 0;

    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
