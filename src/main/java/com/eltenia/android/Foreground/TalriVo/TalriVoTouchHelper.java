/*
 * Lets the user move a view with one finger and scale and rotate it with two. A drop in a removal
 * zone at the bottom centre of the screen passes the view to setRemoveView. onTouch keeps gesture
 * state in fields between events: touchMode is 0 when idle, 1 for a drag and 2 for a pinch.
 * ACTION_DOWN starts a drag and ACTION_POINTER_DOWN may switch to pinch. Any pointer up sets
 * released, which ignores further moves until the next ACTION_DOWN.
 */
package com.eltenia.android.Foreground.TalriVo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class TalriVoTouchHelper implements View.OnTouchListener {

    public final Context context;
    public final TalriVoTouchHelperCallback callback;

    /**
     * Gap between the view's position and the finger's raw screen position at ACTION_DOWN, so the
     * view keeps the point where it was grabbed.
     */
    public float dragOffsetX;
    public float dragOffsetY;
    public int touchMode;
    /**
     * Set by any pointer going up, so lifting one of two fingers ends the whole gesture.
     */
    public boolean released;

    /**
     * Filled with four coordinates at ACTION_POINTER_DOWN; ACTION_MOVE only checks that it is
     * non-empty before rotating.
     */
    public List<Float> pointerCoords;
    public final PointF pivot;

    /**
     * Finger spread and angle taken when the second finger goes down; moves compare against them.
     */
    public float startDistance;
    public float startAngle;

    /**
     * Bounds of the removal zone, an 85dp square centred along the bottom screen edge; at
     * 1080x1920 px and density 3 the side is 255 px, so left 412.5, right 667.5, top 1665 and
     * bottom 1920.
     */
    public float removeLeft, removeRight, removeTop, removeBottom;
    public boolean removable;


    public interface TalriVoTouchHelperCallback {
        void onHideActionContent();
        void onShowActionContent();
        void setRemoveView(View view);
        void isRemovable(boolean isRemove);
    }


    public TalriVoTouchHelper(Context context, TalriVoTouchHelperCallback callback) {
        this.context = context;
        this.callback = callback;

        touchMode = 0;
        pointerCoords = new ArrayList<>();
        pivot = new PointF();
        startDistance = 1.0f;

        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        float w = (float)dm.widthPixels;
        float h = (float)dm.heightPixels;
        float removeWH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, context.getResources().getDisplayMetrics());
        removeLeft = w/2 - removeWH/2;
        removeRight = w/2 + removeWH/2;
        removeTop = h-removeWH;
        removeBottom = h;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raises the view above its siblings on every event, so the touched view is drawn on top.
        v.bringToFront();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                callback.onHideActionContent();
                dragOffsetX = v.getX() - event.getRawX();
                dragOffsetY = v.getY() - event.getRawY();
                released = false;
                touchMode = 1;
                pointerCoords.clear();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                callback.onHideActionContent();
                startDistance = distanceBetweenPointers(event);
                // A spread of 10 px or less does not start a pinch, which keeps the scale ratio
                // from dividing by a near-zero startDistance.
                if (startDistance > 10f) {
                    pivot.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    touchMode = 2;
                }
                pointerCoords.add(event.getX(0));
                pointerCoords.add(event.getX(1));
                pointerCoords.add(event.getY(0));
                pointerCoords.add(event.getY(1));
                startAngle = angleBetweenPointers(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if(!released) {
                    if (touchMode == 1) {
                        v.animate()
                                .x(event.getRawX() + dragOffsetX)
                                .y(event.getRawY() + dragOffsetY)
                                .setDuration(0)
                                .start();

                        float _x = event.getRawX();
                        float _y = event.getRawY();
                        // The test uses raw screen coordinates with strict bounds, so a finger
                        // exactly on an edge counts as outside.
                        if(_x > removeLeft && _x < removeRight && _y > removeTop && _y < removeBottom) {
                            removable = true;
                            callback.isRemovable(true);
                        } else if(removable) {
                            removable = false;
                            callback.isRemovable(removable);
                        }
                    }
                    else if (touchMode == 2 && event.getPointerCount() == 2) {
                        float distance = distanceBetweenPointers(event);
                        if (distance > 10f) {
                            // Ratio of the current spread to the spread at ACTION_POINTER_DOWN:
                            // 300 px now over 200 px then gives 1.5, multiplied onto the current
                            // scale. Y copies X so scaling stays uniform.
                            float scale = (distance / startDistance);
                            v.setScaleX(v.getScaleX() * scale);
                            v.setScaleY(v.getScaleX());
                        }
                        if (!pointerCoords.isEmpty()) {
                            float angle = angleBetweenPointers(event);
                            // Adds the change in the degree angle from atan2 since the second
                            // finger went down.
                            v.setRotation(v.getRotation() + (float) (angle - startAngle));
                        }

                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                released = true;
                touchMode = 0;
                pointerCoords.clear();
                callback.onShowActionContent();
                // Releasing inside the zone hands the view to setRemoveView and clears the flag
                // for the next gesture.
                if(removable) {
                    removable = false;
                    callback.setRemoveView(v);
                }
                break;
        }
        // Returning true consumes every event, so the view receives the whole gesture.
        return true;
    }

    /**
     * Straight-line distance between pointers 0 and 1; the event must carry two pointers.
     */
    public final float distanceBetweenPointers(MotionEvent event) {
        float diffX = event.getX(0) - event.getX(1);
        float diffY = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((diffX * diffX) + (diffY * diffY));
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, from -180 to 180.
     */
    public final float angleBetweenPointers(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        double angle = Math.atan2(y, x);
        return (float) Math.toDegrees(angle);
    }

}
