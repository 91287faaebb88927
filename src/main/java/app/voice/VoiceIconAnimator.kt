/*
 * Drives the voice-recording icons: a blinking mic icon, a basket that slides up and down, a
 * mic-delete animation and a reversed shimmer. Construction looks up the basket and mic views and
 * records their starting positions. VoiceRecorder.resetViews reads and clears the three active
 * flags and then calls reset. Reset cancels every animation, drops pending work on both handlers,
 * and puts the mic back where it started, hidden along with the basket.
 */
package app.voice

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat
import app.main.ViewIds
import com.eltenia.android.R
import io.supercharge.shimmerlayout.ShimmerLayout

class VoiceIconAnimator constructor(@JvmField val context: Context, @JvmField val rootView: View?) {
    /**
     * reset only acts while this is true.
     */
    @JvmField var isStarted: Boolean = false
    @JvmField var handler: Handler? = null
    @JvmField var delayHandler: Handler? = null
    /**
     * Configured in init: 500 ms per fade, reversing and infinite, so one
     * hidden-to-shown-to-hidden cycle takes 1000 ms.
     */
    @JvmField val alphaAnimation: Animation = AlphaAnimation(0.0f, 1.0f)
    /**
     * Construction throws unless rootView holds both the basket and mic image views, because these
     * property initialisers use !!. The basket moves 90 px. With a laid-out y of 400, basketStartY
     * is 490. The animations take offsets from the laid-out place: the up animation runs from 90 px
     * below it (y 490) to it (y 400), and the down animation runs back.
     */
    val basketStartY = rootView?.findViewById<ImageView>(ViewIds.messageDetailIOVoiceBasketImageView)!!.y + 90.0f
    @JvmField val basketDrawable: AnimatedVectorDrawableCompat? = AnimatedVectorDrawableCompat.create(context, R.drawable.recv_basket_animated)
    @JvmField val basketUpAnimation: TranslateAnimation = TranslateAnimation(0f, 0f, 90.0f, 0f)
    @JvmField val basketDownAnimation: TranslateAnimation = TranslateAnimation(0f, 0f, 0f, 90.0f)
    /**
     * The cast throws ClassCastException if the delete_mic_animation resource does not inflate to
     * an AnimatorSet.
     */
    @SuppressLint("ResourceType", "RestrictedApi")
    @JvmField val deleteMicAnimator: AnimatorSet = AnimatorInflaterCompat.loadAnimator(context, R.anim.delete_mic_animation) as AnimatorSet
    /**
     * Captured once at construction, these are the values reset writes back into the mic view, so
     * they reflect wherever the view sat at that moment.
     */
    val micStartX = rootView?.findViewById<ImageView>(ViewIds.messageDetailIOVoiceMicImageView)!!.x
    val micStartY = rootView?.findViewById<ImageView>(ViewIds.messageDetailIOVoiceMicImageView)!!.y

    @JvmField var isMicIconActive = false
    @JvmField var isButtonActive = false
    @JvmField var isShimmerActive = false

    /**
     * Animations are cancelled and pending handler work is removed before the mic's position is
     * restored and both views are hidden.
     */
    fun reset() {
        val view = rootView
        if (view == null || !isStarted) {
            return
        }
        basketUpAnimation.reset()
        basketUpAnimation.cancel()
        basketDownAnimation.reset()
        basketDownAnimation.cancel()
        deleteMicAnimator.cancel()
        view.findViewById<ImageView>(ViewIds.messageDetailIOVoiceBasketImageView).clearAnimation()
        val handler1 = handler
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null)
        }
        val handler2 = delayHandler
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null)
        }
        view.findViewById<ImageView>(ViewIds.messageDetailIOVoiceMicImageView).x = micStartX
        view.findViewById<ImageView>(ViewIds.messageDetailIOVoiceMicImageView).y = micStartY
        view.findViewById<ImageView>(ViewIds.messageDetailIOVoiceMicImageView).visibility = View.INVISIBLE
        view.findViewById<ImageView>(ViewIds.messageDetailIOVoiceBasketImageView).visibility = View.INVISIBLE
    }

    /**
     * Kotlin runs this block after all the property initialisers above it, in textual order.
     */
    init {
        if (rootView != null) {
            rootView.findViewById<ShimmerLayout>(ViewIds.messageDetailIOVoiceShimmerView).setAnimationReversed(true)
        }
        alphaAnimation.duration = 500L
        alphaAnimation.repeatMode = Animation.REVERSE
        alphaAnimation.repeatCount = Animation.INFINITE
    }
}
