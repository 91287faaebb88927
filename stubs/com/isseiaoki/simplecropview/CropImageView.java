// Stand-in for simplecropview's CropImageView (the library is not served): shows a bitmap with the
// crop frame of the chosen aspect drawn over it (the largest frame of that aspect, centred), turns
// the image, and crops the image to that frame off the main thread.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.isseiaoki.simplecropview.callback.CropCallback;

import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        SQUARE(1, 1),
        RATIO_9_16(9, 16);

        final int width;
        final int height;

        CropMode(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum RotateDegrees {
        ROTATE_90D(90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * One crop of the given source, run by execute.
     */
    public final class CropRequest {

        @Nullable
        private final Uri sourceUri;

        CropRequest(@Nullable Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        public void execute(final CropCallback callback) {
            final Bitmap shown = shownBitmap();
            final int rotation = angle;
            final CropMode mode = cropMode;
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A source uri is read again at full size and turned as shown; without one the
                        // shown (already turned) bitmap is cropped.
                        Bitmap source = sourceUri != null ? rotate(decode(sourceUri), rotation) : shown;
                        if (source == null) {
                            throw new IllegalStateException("No image to crop");
                        }
                        final Bitmap cropped = crop(source, mode);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(cropped);
                            }
                        });
                    } catch (final Throwable t) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(t);
                            }
                        });
                    }
                }
            }, "CropImageView").start();
        }
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint shadePaint = new Paint();

    private CropMode cropMode = CropMode.SQUARE;

    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private int minFrameSizeInDp = 50;

    @Nullable
    private Uri sourceUri;

    private int angle;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(Color.argb(128, 0, 0, 0));
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        sourceUri = uri;
        angle = 0;
        super.setImageURI(uri);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        sourceUri = null;
        angle = 0;
        super.setImageBitmap(bm);
    }

    @Nullable
    public Uri getSourceUri() {
        return sourceUri;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        // Stored but never read, since nothing here saves the result; simplecropview uses this
        // format when it saves the cropped image.
        compressFormat = format;
    }

    public void setMinFrameSizeInDp(int minDp) {
        // Stored but never read, because the frame here cannot be resized; simplecropview uses it
        // as the smallest size the user may drag the frame to.
        minFrameSizeInDp = minDp;
    }

    public void rotateImage(RotateDegrees degrees) {
        Bitmap shown = shownBitmap();
        angle = (angle + degrees.degrees) % 360;
        if (shown != null) {
            super.setImageBitmap(rotate(shown, degrees.degrees));
        }
    }

    public CropRequest crop(@Nullable Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The frame sits on the shown image: map the image bounds to the view, then centre the frame.
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        // The frame is fixed at this centred place and cannot be dragged or resized, unlike
        // simplecropview, where the user moves it; crop therefore always cuts this same centred
        // frame of the mode.
        RectF frame = frame(image.width(), image.height(), cropMode);
        frame.offset(image.left, image.top);
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Nullable
    private Bitmap shownBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    private Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalStateException("Cannot decode " + uri);
            }
            return bitmap;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // The largest frame of the mode's aspect that fits width x height, centred.
    private static RectF frame(float width, float height, CropMode mode) {
        float frameWidth = width;
        float frameHeight = width * mode.height / mode.width;
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = height * mode.width / mode.height;
        }
        float left = (width - frameWidth) / 2f;
        float top = (height - frameHeight) / 2f;
        return new RectF(left, top, left + frameWidth, top + frameHeight);
    }

    private static Bitmap crop(Bitmap source, CropMode mode) {
        RectF frame = frame(source.getWidth(), source.getHeight(), mode);
        int x = Math.round(frame.left);
        int y = Math.round(frame.top);
        int w = Math.max(1, Math.min(source.getWidth() - x, Math.round(frame.width())));
        int h = Math.max(1, Math.min(source.getHeight() - y, Math.round(frame.height())));
        return Bitmap.createBitmap(source, x, y, w, h);
    }
}
