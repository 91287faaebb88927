package com.eltenia.android.Libs;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen input panel above the soft keyboard: while resumed, every layout pass of the
 * window sets the base view's height to the part of it the keyboard leaves visible.
 */
public final class SoftInputAssist {
    private final View contentView;
    private final FrameLayout baseView;
    private final Rect visibleFrame = new Rect();
    private final int[] baseLocation = new int[2];
    private ViewTreeObserver observer;
    private int lastHeight;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            fitBaseView();
        }
    };

    public SoftInputAssist(Activity activity, FrameLayout baseView) {
        this.contentView = activity.findViewById(android.R.id.content);
        this.baseView = baseView;
    }

    public void onResume() {
        if (observer == null || !observer.isAlive()) {
            observer = contentView.getViewTreeObserver();
        }
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    public void onPause() {
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
        observer = null;
    }

    private void fitBaseView() {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        baseView.getLocationOnScreen(baseLocation);
        int height = visibleFrame.bottom - baseLocation[1];
        if (height <= 0 || height == lastHeight) {
            return;
        }
        lastHeight = height;
        ViewGroup.LayoutParams params = baseView.getLayoutParams();
        params.height = height;
        baseView.requestLayout();
    }
}
