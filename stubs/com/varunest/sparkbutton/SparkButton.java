// Stand-in for the SparkButton library (a heart button that toggles and bursts), which no
// registry serves: a heart that toggles its checked state on a press, pops in a short scale
// animation and reports the press and the animation's start and end to its listener.
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SparkButton extends FrameLayout implements View.OnClickListener {

    private static final int ACTIVE_COLOR = Color.rgb(229, 57, 53);
    private static final int INACTIVE_COLOR = Color.rgb(245, 245, 245);
    private static final long ANIMATION_MS = 500L;

    private final ImageView imageView;
    private boolean isChecked;
    private SparkEventListener listener;

    public SparkButton(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to FrameLayout. The library's attributes for the active and
     * inactive images and colours are not read, so this stub always shows the drawn heart in its
     * two fixed colours.
     */
    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setOnClickListener(this);
        refreshImage();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        refreshImage();
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }

    /** Pops the heart: it grows from nothing past its size and settles back. */
    public void playAnimation() {
        imageView.animate().cancel();
        if (listener != null) {
            listener.onEventAnimationStart(imageView, isChecked);
        }
        imageView.setScaleX(0f);
        imageView.setScaleY(0f);
        imageView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(ANIMATION_MS * 3 / 5).withEndAction(new Runnable() {
            @Override
            public void run() {
                imageView.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_MS * 2 / 5).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onEventAnimationEnd(imageView, isChecked);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        setChecked(!isChecked);
        if (listener != null) {
            listener.onEvent(imageView, isChecked);
        }
        playAnimation();
    }

    private void refreshImage() {
        // A heart drawn in a 100 x 100 box: two round lobes on top and a point at the bottom.
        Path heart = new Path();
        heart.moveTo(50f, 92f);
        heart.cubicTo(20f, 70f, 0f, 52f, 4f, 30f);
        heart.cubicTo(8f, 8f, 40f, 2f, 50f, 26f);
        heart.cubicTo(60f, 2f, 92f, 8f, 96f, 30f);
        heart.cubicTo(100f, 52f, 80f, 70f, 50f, 92f);
        heart.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(heart, 100f, 100f));
        drawable.getPaint().setColor(isChecked ? ACTIVE_COLOR : INACTIVE_COLOR);
        drawable.setIntrinsicWidth(100);
        drawable.setIntrinsicHeight(100);
        imageView.setImageDrawable(drawable);
    }
}
