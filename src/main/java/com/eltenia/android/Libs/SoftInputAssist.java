/*
 * Sizes a FrameLayout to the window area below its top edge on every global layout. The area comes
 * from the decor view's visible display frame, which shrinks when the soft keyboard shows.
 * usableHeight remembers the last height applied, with -1 meaning none. onResume and onPause must
 * be called in step with the activity.
 */
package com.eltenia.android.Libs;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a screen's frame above the soft keyboard: while resumed, each layout pass sets the frame's
 * height to the part of the window the keyboard leaves visible. onPause stops listening and gives the
 * frame back its own height.
 */
public final class SoftInputAssist {

    private final Activity activity;

    private final FrameLayout frame;

    private final int originalHeight;

    private int usableHeight = -1;

    private final Rect visible = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
            int[] location = new int[2];
            frame.getLocationInWindow(location);
            // Example: a visible bottom of 1500 with the frame's top at 200 in the window gives a
            // height of 1300.
            int height = visible.bottom - location[1];
            // Setting layout params triggers another layout pass. Skipping an unchanged height
            // stops that from looping, and a non-positive height is ignored.
            if (height > 0 && height != usableHeight) {
                usableHeight = height;
                ViewGroup.LayoutParams params = frame.getLayoutParams();
                params.height = height;
                frame.setLayoutParams(params);
            }
        }
    };

    public SoftInputAssist(Activity activity, FrameLayout frame) {
        this.activity = activity;
        this.frame = frame;
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        // Read once here; with no layout params yet, onPause later restores MATCH_PARENT.
        this.originalHeight = params != null ? params.height : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void onResume() {
        // Removing first keeps a second onResume from registering the listener twice.
        frame.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        frame.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void onPause() {
        frame.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        // Restores only if the listener changed the height. The reset to -1 lets the next resume
        // apply a height even if it equals the last one.
        if (params != null && usableHeight != -1) {
            params.height = originalHeight;
            frame.setLayoutParams(params);
        }
        usableHeight = -1;
    }
}
