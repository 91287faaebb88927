// Stand-in for the SparkButton library's event listener, which no registry serves.
package com.varunest.sparkbutton;

import android.widget.ImageView;

/** Told when a SparkButton is pressed and when its animation starts and ends. */
public interface SparkEventListener {
    /** The button was pressed; buttonState is its new checked state. */
    void onEvent(ImageView button, boolean buttonState);

    void onEventAnimationEnd(ImageView button, boolean buttonState);

    void onEventAnimationStart(ImageView button, boolean buttonState);
}
