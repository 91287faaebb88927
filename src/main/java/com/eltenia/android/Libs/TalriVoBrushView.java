/*
 * A finger-drawing view. While touch is enabled, each down-move-up gesture grows one Path, which
 * is added to paths at touch-down together with the stroke color and width current at that moment.
 * onDraw fills the background and then strokes every stored path in list order, so later strokes
 * lie on top. mPath is the same object as the newest list entry, so each move's invalidate redraws
 * the stroke in progress.
 */
package com.eltenia.android.Libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltenia.android.Background.Models.ModelFingerPath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TalriVoBrushView extends View {
    private final int DEFAULT_COLOR;
    /**
     * The minimum move, in pixels along either axis, before a point is added to the stroke.
     */
    private final int TOUCH_TOLERANCE;
    private int BRUSH_SIZE;
    /**
     * The stroke being drawn now. It is replaced at each touch-down, while the list keeps the
     * earlier strokes.
     */
    private Path mPath;
    /**
     * One Paint serves all strokes; onDraw resets its color, width and mask filter before each
     * path.
     */
    private final Paint mPaint;
    private final List<ModelFingerPath> paths;
    private int currentColor;
    private int mBackgroundColor;
    private int strokeWidth;
    private boolean isTouchAble;
    private int DEFAULT_BG_COLOR;
    private float mX;
    private float mY;

    private final void setClearAll() {
        this.mBackgroundColor = this.DEFAULT_BG_COLOR;
        this.paths.clear();
        this.invalidate();
    }
    
    private final void touchMove(float x, float y) {
        float dx = Math.abs(x - this.mX);
        float dy = Math.abs(y - this.mY);
        // For example, from (10, 10) a move to (12, 13) is below the tolerance on both axes and is
        // dropped without changing mX and mY. A move to (20, 14) instead adds a curve with control
        // point (10, 10) ending at the midpoint (15, 12), and then stores (20, 14).
        if (dx >= (float)this.TOUCH_TOLERANCE || dy >= (float)this.TOUCH_TOLERANCE) {
            // Smooths the stroke through the midpoint of the last and current points
            this.mPath.quadTo(this.mX, this.mY, (x + this.mX) / (float)2, (y + this.mY) / (float)2);
            this.mX = x;
            this.mY = y;
        }

    }

    private final void touchStart(float x, float y) {
        // The path is added to the list before any point is set, so it is drawn from the first
        // invalidate on. Color and width are passed as int values, so later setStrokeColor or
        // setStrokeWidth calls leave this stroke unchanged.
        this.mPath = new Path();
        ModelFingerPath fp = new ModelFingerPath(this.currentColor, this.strokeWidth, this.mPath);
        this.paths.add(fp);
        this.mPath.reset();
        this.mPath.moveTo(x, y);
        this.mX = x;
        this.mY = y;
    }

    private final void touchUp() {
        // Ends at the last accepted point, not at the up event's position. After curves this adds
        // a straight segment from the last midpoint, and a tap with no accepted move gives a
        // zero-length segment at the touch-down point.
        this.mPath.lineTo(this.mX, this.mY);
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes alter what the next
     * draw shows.
     */
    public final List<ModelFingerPath> getPaths() {
        return this.paths;
    }

    public final int getStrokeWidth() {
        return this.strokeWidth;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            canvas.save();
        }

        if (canvas != null) {
            canvas.drawColor(this.mBackgroundColor);
        }

        Iterator<ModelFingerPath> iterator = this.paths.iterator();

        while(iterator.hasNext()) {
            ModelFingerPath fp = iterator.next();
            this.mPaint.setColor(fp.getColor());
            this.mPaint.setStrokeWidth((float)fp.getStrokeWidth());
            this.mPaint.setMaskFilter(null);
            if (canvas != null) {
                canvas.drawPath(fp.getPath(), this.mPaint);
            }
        }

        if (canvas != null) {
            canvas.restore();
        }

    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while touch is off declines the down event, so the view receives no
        // further events of that gesture.
        if (isTouchAble) {
            Float eventX = event != null ? Float.valueOf(event.getX()) : null;
            if (eventX == null) {
                throw new NullPointerException();
            }

            float x = eventX;
            float y = event.getY();
            // Actions other than down, up and move, such as cancel, change nothing but are still
            // consumed.
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchStart(x, y);
                    this.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    this.touchUp();
                    this.invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.touchMove(x, y);
                    this.invalidate();
            }

            return true;
        } else {
            return false;
        }
    }

    public final void setStrokeColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public final void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
    
    public final void setTouchAble(boolean isTouchAble) {
        this.isTouchAble = isTouchAble;
    }
    /**
     * Removes the newest stroke; with no strokes it does nothing and skips the redraw.
     */
    public final void setUndo() {
        if (this.paths.size() > 0) {
            paths.remove(paths.size() - 1);
            invalidate();
        }
    }

    /**
     * All three constructors set the same defaults: white strokes 20 px wide, a 4 px tolerance,
     * and a stroke-only paint with round joins and caps at full alpha.
     */
    public TalriVoBrushView(Context ctx) {
        super(ctx);
        DEFAULT_COLOR= Color.WHITE;
        BRUSH_SIZE = 20;
        TOUCH_TOLERANCE = 4;
        mPath = new Path();
        mPaint = new Paint();
        paths = new ArrayList<>();
        currentColor = DEFAULT_COLOR;
        mBackgroundColor = DEFAULT_BG_COLOR;
        strokeWidth = BRUSH_SIZE;
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(null);
        mPaint.setAlpha(255);
    }
    
    public TalriVoBrushView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        DEFAULT_COLOR = Color.WHITE;
        BRUSH_SIZE = 20;
        TOUCH_TOLERANCE = 4;
        mPath = new Path();
        mPaint = new Paint();
        paths = new ArrayList<>();
        currentColor = DEFAULT_COLOR;
        mBackgroundColor = DEFAULT_BG_COLOR;
        strokeWidth = BRUSH_SIZE;
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(null);
        mPaint.setAlpha(255);
    }
    
    public TalriVoBrushView(Context ctx, AttributeSet attr, int defStyleAttr) {
        super(ctx, attr, defStyleAttr);
        DEFAULT_COLOR = Color.WHITE;
        BRUSH_SIZE = 20;
        TOUCH_TOLERANCE = 4;
        mPath = new Path();
        mPaint = new Paint();
        paths = new ArrayList<>();
        currentColor = DEFAULT_COLOR;
        mBackgroundColor = DEFAULT_BG_COLOR;
        strokeWidth = BRUSH_SIZE;
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(null);
        mPaint.setAlpha(255);
    }

}
