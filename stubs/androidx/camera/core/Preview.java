// Stand-in for CameraX's androidx.camera.core.Preview (no camera on this machine): the use case that
// shows the camera picture in a PreviewView through its surface provider.
package androidx.camera.core;

import androidx.annotation.Nullable;

public final class Preview extends UseCase {

    /**
     * Where the preview draws its frames (a PreviewView gives one).
     */
    public interface SurfaceProvider {
        /**
         * In this stub the provider gets the bound camera, or null on unbind. CameraX instead
         * hands it a SurfaceRequest.
         */
        void onSurfaceRequested(@Nullable Camera camera);
    }

    private final int targetAspectRatio;

    @Nullable
    private SurfaceProvider surfaceProvider;

    Preview(int targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
    }

    public int getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public void setSurfaceProvider(@Nullable SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(boundCamera);
        }
    }

    @Override
    public void onBind(Camera camera) {
        super.onBind(camera);
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(camera);
        }
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(null);
        }
    }

    public static final class Builder {

        private int targetAspectRatio = AspectRatio.RATIO_4_3;

        public Builder() {
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.targetAspectRatio = aspectRatio;
            return this;
        }

        public Preview build() {
            return new Preview(targetAspectRatio);
        }
    }
}
