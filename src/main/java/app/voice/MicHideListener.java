/*
 * Animation listener that, when the animation ends, hides both the mic and basket images and
 * clears the controller's isStarted flag.
 */
package app.voice;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.main.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class MicHideListener implements Animation.AnimationListener {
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
        View v = this.view;
        ImageView micImage = v.findViewById(ViewIds.messageDetailIOVoiceMicImageView);
        Intrinsics.checkNotNullExpressionValue(micImage, "it.messageDetailIOVoiceMicImageView");
        // Both images are set INVISIBLE, which keeps their layout space.
        micImage.setVisibility(View.INVISIBLE);
        ImageView basketImage = v.findViewById(ViewIds.messageDetailIOVoiceBasketImageView);
        Intrinsics.checkNotNullExpressionValue(basketImage, "it.messageDetailIOVoiceBasketImageView");
        basketImage.setVisibility(View.INVISIBLE);
        // Clearing isStarted only when the animation ends keeps the controller marked as running
        // while the animation plays.
        controller.isStarted = false;
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        if (animation==null) { Intrinsics.checkNotNullParameter(animation, "animation"); throw null; }
    }

    public MicHideListener(View view, VoiceIconAnimator controller) {
        this.view = view;
        this.controller = controller;
    }
}
