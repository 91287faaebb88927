// Stand-in for QuickShot (com.muddzdev.quickshot; not served): draws a view into a bitmap, writes it
// as <path>/<filename>.jpg or .png off the main thread, and reports the file's path (or why it
// failed) to the listener on the main thread.
package com.muddzdev.quickshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class QuickShot {

    public interface QuickShotListener {
        void onQuickShotSuccess(String path);

        void onQuickShotFailed(String errorMessage);
    }

    private final View view;

    private QuickShotListener listener;

    private String filename = String.valueOf(System.currentTimeMillis());

    private String path;

    private String internalPath;

    private boolean jpg = true;

    private QuickShot(View view) {
        this.view = view;
    }

    public static QuickShot of(@NonNull View view) {
        return new QuickShot(view);
    }

    public QuickShot setResultListener(@NonNull QuickShotListener listener) {
        this.listener = listener;
        return this;
    }

    public QuickShot setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public QuickShot setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * A folder inside the app's storage; it wins over setPath.
     */
    public QuickShot setInternalPath(String internalPath) {
        this.internalPath = internalPath;
        return this;
    }

    public QuickShot toJPG() {
        jpg = true;
        return this;
    }

    public QuickShot toPNG() {
        jpg = false;
        return this;
    }

    public void save() {
        final Handler main = new Handler(Looper.getMainLooper());
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            report(main, false, "The view has no size to draw");
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (jpg) {
            // JPEG has no transparency: what the view leaves clear is white.
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        String folder = internalPath != null ? internalPath : path;
        // If neither setPath nor setInternalPath was called, this stub reports a failure, whereas
        // QuickShot by default saves into the device's Pictures folder.
        if (folder == null) {
            report(main, false, "No folder to save to");
            return;
        }
        final File file = new File(folder, filename + (jpg ? ".jpg" : ".png"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (OutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
                    }
                    report(main, true, file.getAbsolutePath());
                } catch (Exception e) {
                    report(main, false, String.valueOf(e.getMessage()));
                }
            }
        }, "QuickShot").start();
    }

    private void report(Handler main, final boolean success, final String text) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onQuickShotSuccess(text);
                } else {
                    listener.onQuickShotFailed(text);
                }
            }
        });
    }
}
