/*
 * Runnable that makes the voice basket image visible and then starts the controller's
 * basketUpAnimation on it.
 */
package app.voice;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.main.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class BasketShowRunnable implements Runnable {
    public final View view;
    public final VoiceIconAnimator controller;

    @Override public void run() {
        View v = this.view;
        ImageView shownBasketImage = v.findViewById(ViewIds.messageDetailIOVoiceBasketImageView);
        Intrinsics.checkNotNullExpressionValue(shownBasketImage, "it.messageDetailIOVoiceBasketImageView");
        // Visibility is set before the animation starts, so the basket is shown while it moves up;
        // the image is looked up again by the same id for the animation.
        shownBasketImage.setVisibility(View.VISIBLE);
        ImageView basketImage = v.findViewById(ViewIds.messageDetailIOVoiceBasketImageView);
        Animation animation = controller.basketUpAnimation;
        basketImage.startAnimation(animation);
    }

    public BasketShowRunnable(View view, VoiceIconAnimator controller) {
        this.view = view;
        this.controller = controller;
    }
}
