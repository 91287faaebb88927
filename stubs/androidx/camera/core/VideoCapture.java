// Stand-in for the old CameraX androidx.camera.core.VideoCapture (file-based recording; the served
// CameraX lacks it and needs a device). A recording is a plain grey video with a silent sound track,
// as long as the time between startRecording and stopRecording, made by the machine's ffmpeg.
package androidx.camera.core;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.Executor;

public final class VideoCapture extends UseCase {

    public static final int ERROR_UNKNOWN = 0;

    public static final int ERROR_ENCODER = 1;

    public static final int ERROR_RECORDING_IN_PROGRESS = 3;

    public static final int ERROR_INVALID_CAMERA = 5;

    public interface OnVideoSavedCallback {
        void onVideoSaved(@NonNull File file);

        void onError(int videoCaptureError, @NonNull String message, @Nullable Throwable cause);
    }

    private final int targetAspectRatio;

    private final int targetRotation;

    private File file;

    private Executor executor;

    private OnVideoSavedCallback callback;

    private long startTime;

    private boolean recording;

    VideoCapture(int targetAspectRatio, int targetRotation) {
        this.targetAspectRatio = targetAspectRatio;
        this.targetRotation = targetRotation;
    }

    public synchronized void startRecording(@NonNull File saveLocation, @NonNull Executor executor, @NonNull final OnVideoSavedCallback callback) {
        if (recording) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ERROR_RECORDING_IN_PROGRESS, "It is still in video recording!", null);
                }
            });
            return;
        }
        if (boundCamera == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ERROR_INVALID_CAMERA, "Not bound to a camera", null);
                }
            });
            return;
        }
        this.file = saveLocation;
        this.executor = executor;
        this.callback = callback;
        this.startTime = SystemClock.elapsedRealtime();
        this.recording = true;
    }

    public synchronized void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        final double seconds = Math.max(0.1, (SystemClock.elapsedRealtime() - startTime) / 1000.0);
        final File output = file;
        final Executor callbackExecutor = executor;
        final OnVideoSavedCallback savedCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    encode(output, seconds);
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            savedCallback.onVideoSaved(output);
                        }
                    });
                } catch (final Exception e) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            savedCallback.onError(ERROR_ENCODER, String.valueOf(e.getMessage()), e);
                        }
                    });
                }
            }
        }, "VideoCapture").start();
    }

    // Portrait unless the target rotation is 90 or 270 degrees; 16:9 or 4:3 as the builder asked.
    private void encode(File output, double seconds) throws Exception {
        // The size is fixed here rather than taken from a camera: with the 16:9 default, rotation
        // 1 or 3 (Surface.ROTATION_90, ROTATION_270) gives 640x360, and rotation 0 gives 360x640.
        int longSide = 640;
        int shortSide = targetAspectRatio == AspectRatio.RATIO_16_9 ? 360 : 480;
        boolean landscape = targetRotation == 1 || targetRotation == 3;
        String size = landscape ? longSide + "x" + shortSide : shortSide + "x" + longSide;
        String duration = String.format(Locale.US, "%.2f", seconds);
        // Needs ffmpeg on the PATH, unlike CameraX. Without it, start() throws IOException, which
        // reaches the callback as ERROR_ENCODER.
        Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "color=c=gray:s=" + size + ":r=30:d=" + duration,
                "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono",
                "-t", duration, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-preset", "ultrafast",
                "-c:a", "aac", "-shortest", output.getAbsolutePath())
                .redirectErrorStream(true)
                .start();
        StringBuilder log = new StringBuilder();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                log.append(new String(buffer, 0, read));
            }
        }
        int code = process.waitFor();
        if (code != 0) {
            throw new IllegalStateException("ffmpeg exited with " + code + ": " + log);
        }
    }

    public static final class Builder {

        private int targetAspectRatio = AspectRatio.RATIO_16_9;

        private int targetRotation = 0;

        public Builder() {
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture(targetAspectRatio, targetRotation);
        }
    }
}
