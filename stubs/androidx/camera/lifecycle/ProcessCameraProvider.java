// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (the served CameraX needs a
// device): binds use cases to a lifecycle on a stand-in camera of the chosen lens, and unbinds them
// when asked or when the lifecycle ends. As on a device, the camera takes a moment to open: the
// future of getInstance completes on the main thread 200 ms after the call.
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {

    private static final long OPEN_DELAY_MS = 200;

    private static ProcessCameraProvider instance;

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    @NonNull
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider();
        }
        final ProcessCameraProvider provider = instance;
        final SettableFuture<ProcessCameraProvider> future = SettableFuture.create();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                future.set(provider);
            }
        }, OPEN_DELAY_MS);
        return future;
    }

    /**
     * Releases every bound use case and forgets the provider (CameraX.shutdown).
     */
    public static synchronized void shutdownProvider() {
        if (instance != null) {
            instance.unbindAll();
            instance = null;
        }
    }

    @NonNull
    public synchronized Camera bindToLifecycle(@NonNull LifecycleOwner lifecycleOwner, @NonNull CameraSelector cameraSelector, @NonNull final UseCase... useCases) {
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to create use case mediator with destroyed lifecycle.");
        }
        Camera camera = new Camera(cameraSelector);
        for (UseCase useCase : useCases) {
            if (bound.contains(useCase)) {
                throw new IllegalStateException("Use case " + useCase + " already bound to a different lifecycle.");
            }
        }
        for (UseCase useCase : useCases) {
            useCase.onBind(camera);
            bound.add(useCase);
        }
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unbind(Arrays.asList(useCases));
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        return camera;
    }

    public synchronized void unbindAll() {
        unbind(new ArrayList<>(bound));
    }

    private synchronized void unbind(List<UseCase> useCases) {
        for (UseCase useCase : useCases) {
            if (bound.remove(useCase)) {
                useCase.onUnbind();
            }
        }
    }
}
