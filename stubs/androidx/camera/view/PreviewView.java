// Stand-in for CameraX's androidx.camera.view.PreviewView (the old API with createSurfaceProvider;
// the served CameraX needs a device). While a camera is bound it shows a plain grey picture, and
// getBitmap gives that picture as a frame of the view's size (null while nothing is shown).
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    private static final int PICTURE_COLOR = Color.rgb(96, 96, 96);

    private boolean streaming;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The request carries a Camera, not a SurfaceRequest as in CameraX; a null camera turns the
     * view black and makes getBitmap return null.
     */
    public Preview.SurfaceProvider createSurfaceProvider() {
        return new Preview.SurfaceProvider() {
            @Override
            public void onSurfaceRequested(@Nullable final Camera camera) {
                Runnable show = new Runnable() {
                    @Override
                    public void run() {
                        streaming = camera != null;
                        setBackgroundColor(streaming ? PICTURE_COLOR : Color.BLACK);
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    show.run();
                } else {
                    post(show);
                }
            }
        };
    }

    @Nullable
    public Bitmap getBitmap() {
        if (!streaming || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE_COLOR);
        return bitmap;
    }
}
