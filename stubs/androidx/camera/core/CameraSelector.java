// Stand-in for CameraX's androidx.camera.core.CameraSelector (no camera on this machine): names the
// lens a camera is bound with.
package androidx.camera.core;

import androidx.annotation.Nullable;

public final class CameraSelector {

    public static final int LENS_FACING_FRONT = 0;

    public static final int LENS_FACING_BACK = 1;

    @Nullable
    private final Integer lensFacing;

    CameraSelector(@Nullable Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    @Nullable
    public Integer getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {

        @Nullable
        private Integer lensFacing;

        public Builder() {
        }

        /**
         * Keeps only the last lens given; CameraX adds a filter for each call instead.
         */
        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
