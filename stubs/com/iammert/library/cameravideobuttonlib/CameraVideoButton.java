// Stand-in for CameraVideoButton (com.iammert.library.cameravideobuttonlib; not served): a round
// shutter button. A short press takes a photo; holding it starts a video, which ends on release or
// when the video duration is reached; a release within the first second reports the video as too
// short instead.
package com.iammert.library.cameravideobuttonlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

public class CameraVideoButton extends View {

    public interface ActionListener {
        void onSingleTap();

        void onStartRecord();

        void onEndRecord();

        void onDurationTooShortError();
    }

    private static final long MIN_VIDEO_DURATION = 1000L;

    public boolean enableVideoRecording = true;

    public boolean enablePhotoTaking = true;

    private long videoDuration = 10000L;

    @Nullable
    private ActionListener actionListener;

    private boolean pressed;

    private boolean recording;

    private long recordStart;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable startRecord = new Runnable() {
        @Override
        public void run() {
            if (!pressed || !enableVideoRecording) {
                return;
            }
            recording = true;
            recordStart = SystemClock.elapsedRealtime();
            if (actionListener != null) {
                actionListener.onStartRecord();
            }
            postDelayed(endRecord, videoDuration);
            invalidate();
        }
    };

    private final Runnable endRecord = new Runnable() {
        @Override
        public void run() {
            finishRecord();
        }
    };

    public CameraVideoButton(Context context) {
        this(context, null);
    }

    public CameraVideoButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraVideoButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(Color.RED);
        setClickable(true);
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setActionListener(@Nullable ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                postDelayed(startRecord, ViewConfiguration.getLongPressTimeout());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                release(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                release(false);
                return true;
            default:
                return true;
        }
    }

    private void release(boolean tap) {
        if (!pressed) {
            return;
        }
        pressed = false;
        removeCallbacks(startRecord);
        if (recording) {
            if (SystemClock.elapsedRealtime() - recordStart < MIN_VIDEO_DURATION) {
                removeCallbacks(endRecord);
                recording = false;
                if (actionListener != null) {
                    actionListener.onDurationTooShortError();
                }
            } else {
                finishRecord();
            }
        } else if (tap && enablePhotoTaking && actionListener != null) {
            actionListener.onSingleTap();
        }
        invalidate();
    }

    private void finishRecord() {
        removeCallbacks(endRecord);
        if (!recording) {
            return;
        }
        recording = false;
        if (actionListener != null) {
            actionListener.onEndRecord();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ring = size / 2f - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, ring, ringPaint);
        innerPaint.setColor(recording ? Color.RED : (pressed ? Color.LTGRAY : Color.WHITE));
        canvas.drawCircle(cx, cy, ring * (recording ? 0.5f : 0.8f), innerPaint);
        if (recording) {
            float done = Math.min(1f, (SystemClock.elapsedRealtime() - recordStart) / (float) videoDuration);
            RectF arc = new RectF(cx - ring, cy - ring, cx + ring, cy + ring);
            canvas.drawArc(arc, -90f, 360f * done, false, progressPaint);
            postInvalidateDelayed(50);
        }
    }
}
