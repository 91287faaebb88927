/*
 * Animates ViewPager pages. Pages within one page width of the current position shrink toward 85%
 * size and fade toward 50% opacity, and pages farther away are hidden. ViewPager calls
 * transformPage for each page, with its offset from the current position, as the user scrolls.
 */
package com.eltenia.android.Libs;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.internal.Intrinsics;

public final class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private final float MIN_SCALE = 0.85F;
    private final float MIN_ALPHA = 0.5F;

    public void transformPage(View view, float position) {
        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "view");
            throw null;
        } else {

            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            // Only pages with position in [-1, 1] are visible and scaled.
            if (!(position < (float)-1) && position <= (float)1) {
                // For example, position -0.5 gives max(0.85, 0.5) = 0.85, and position 0.1 gives
                // 0.9.
                float scaleFactor = Math.max(MIN_SCALE, 1.0F - Math.abs(position));
                float margin = 1.0F - scaleFactor;
                float vertMargin = margin * (float)pageHeight / (float)2 / (float)2;
                float horzMargin = margin * (float)pageWidth / (float)2;
                float xT;
                // The shift pulls a shrunken page back toward the centre. For width 1000, height
                // 1600 and position -0.5: margin 0.15, horzMargin 75, vertMargin 60, xT = 15.
                if (position < (float)0) {
                    xT = horzMargin - vertMargin;
                } else {
                    xT = -horzMargin + vertMargin;
                }

                view.setTranslationX(xT);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // Maps scale linearly from [0.85, 1] onto alpha [0.5, 1]. For example, scale 0.9
                // gives 0.5 + 0.5 × (0.05 / 0.15) ≈ 0.67.
                view.setAlpha(MIN_ALPHA + (1.0F - MIN_ALPHA) * ((scaleFactor - MIN_SCALE) / (1.0F - MIN_SCALE)));
            } else {
                // Only alpha is reset here, so the scale and translation from the last in-range
                // call remain on the view.
                view.setAlpha(0.0F);
            }
        }
    }
}
