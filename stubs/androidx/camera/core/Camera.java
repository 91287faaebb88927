// Stand-in for CameraX's androidx.camera.core.Camera (no camera on this machine): what binding use
// cases gives back, with its info and control. The stand-in camera keeps the torch state (0 off,
// 1 on) and a zoom ratio between 1 and 10.
package androidx.camera.core;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class Camera {

    private static final float MIN_ZOOM = 1f;

    private static final float MAX_ZOOM = 10f;

    private final CameraSelector selector;

    private final MutableLiveData<Integer> torchState = new MutableLiveData<>(0);

    private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(zoom(MIN_ZOOM));

    private final CameraInfo cameraInfo = new CameraInfo() {
        @Override
        public LiveData<Integer> getTorchState() {
            return torchState;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoomState;
        }
    };

    private final CameraControl cameraControl = new CameraControl() {
        @Override
        public ListenableFuture<Void> enableTorch(boolean torch) {
            // A front lens has no torch here.
            Integer lens = selector.getLensFacing();
            if (torch && lens != null && lens == CameraSelector.LENS_FACING_FRONT) {
                return Futures.immediateFailedFuture(new IllegalStateException("No flash unit"));
            }
            set(torchState, torch ? 1 : 0);
            return Futures.immediateFuture(null);
        }

        // An out-of-range ratio is clamped to 1..10 here and the future succeeds, unlike CameraX,
        // where the future fails with IllegalArgumentException.
        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            set(zoomState, zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, ratio))));
            return Futures.immediateFuture(null);
        }
    };

    public Camera(CameraSelector selector) {
        this.selector = selector;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    CameraSelector getSelector() {
        return selector;
    }

    // At once on the main thread (so a read right after sees it), posted from any other thread.
    private static <T> void set(MutableLiveData<T> data, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }

    private static ZoomState zoom(final float ratio) {
        return new ZoomState() {
            @Override
            public float getZoomRatio() {
                return ratio;
            }
        };
    }
}
