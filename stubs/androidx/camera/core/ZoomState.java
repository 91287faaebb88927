// Stand-in for CameraX's androidx.camera.core.ZoomState (no camera on this machine): the zoom the
// camera holds now.
package androidx.camera.core;

/**
 * Gives only the current ratio; CameraX's ZoomState also gives the minimum, maximum and linear
 * zoom.
 */
public interface ZoomState {

    float getZoomRatio();
}
