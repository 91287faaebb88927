/*
 * Animation listener that acts when a voice-control animation ends: it plays the controller's
 * basket vector animation. Then, 450 ms later, it starts basketDownAnimation on the basket image
 * and hides both the basket and mic images. It reads basketDrawable and basketDownAnimation from
 * the shared controller and writes a fresh Handler into controller.delayHandler on each end event.
 */
package app.voice;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.main.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class BasketHideListener implements Animation.AnimationListener {
    public final View view;
    public final VoiceIconAnimator controller;

    @Override
    public void onAnimationStart(final Animation animation) {
        // Start and repeat only require a non-null animation and do nothing else.
        if (animation==null) { Intrinsics.checkNotNullParameter(animation, "animation"); throw null; }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        if (animation==null) { Intrinsics.checkNotNullParameter(animation, "animation"); throw null; }
        AnimatedVectorDrawableCompat vectorDrawable = controller.basketDrawable;
        // basketDrawable must already be set on the controller when the animation ends, otherwise
        // this throws.
        if (vectorDrawable==null) { Intrinsics.throwNpe(); throw null; }
        vectorDrawable.start();
        // The new Handler replaces any earlier one on the controller; a runnable already posted to
        // the earlier handler is not removed here.
        controller.delayHandler = new Handler();
        Handler delayHandler = controller.delayHandler;
        if (delayHandler!=null) { delayHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                View v = view;
                ImageView basketImage = v.findViewById(ViewIds.messageDetailIOVoiceBasketImageView);
                Animation animation = controller.basketDownAnimation;
                basketImage.startAnimation(animation);
                ImageView basketImage2 = v.findViewById(ViewIds.messageDetailIOVoiceBasketImageView);
                Intrinsics.checkNotNullExpressionValue(basketImage2, "it.messageDetailIOVoiceBasketImageView");
                // INVISIBLE rather than GONE keeps the images' layout space, so the surrounding
                // views do not shift.
                basketImage2.setVisibility(View.INVISIBLE);
                ImageView micImage = v.findViewById(ViewIds.messageDetailIOVoiceMicImageView);
                Intrinsics.checkNotNullExpressionValue(micImage, "it.messageDetailIOVoiceMicImageView");
                micImage.setVisibility(View.INVISIBLE);
            }
        }, 450L); }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        if (animation==null) { Intrinsics.checkNotNullParameter(animation, "animation"); throw null; }
    }

    public BasketHideListener(View view, VoiceIconAnimator controller) {
        this.view = view;
        this.controller = controller;
    }
}
