// Stand-in for CameraX's androidx.camera.core.UseCase (no camera on this machine): what a camera
// provider binds to a lifecycle (the preview and the video capture).
package androidx.camera.core;

public abstract class UseCase {

    // The camera this use case is bound to, or null while it is not bound.
    protected Camera boundCamera;

    UseCase() {
    }

    // Called by the camera provider when it binds and unbinds this use case.
    public void onBind(Camera camera) {
        boundCamera = camera;
    }

    public void onUnbind() {
        boundCamera = null;
    }
}
