/*
 * Handles the teardown side of recording a voice message: stopping a MediaRecorder, optionally
 * deleting its output file, and returning the recording widgets to their idle state. Each instance
 * owns a VoiceIconAnimator built on the same rootView. In resetViews it switches that animator's
 * active flags back off before calling its reset. filePathProvider creates a new mp3 path in the
 * message directory and stores it in filePath, which stopRecording deletes on request.
 */
package app.voice

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.media.MediaRecorder
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Chronometer
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.config.AppUtils
import app.main.ViewIds
import com.eltenia.android.Background.Enums.MimeTypeEnum
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R
import io.supercharge.shimmerlayout.ShimmerLayout
import java.io.File

class VoiceRecorder constructor(@JvmField val context: Context, @JvmField val rootView: View?, @JvmField val resultCallback: (Boolean, String, Int) -> Unit) {
    @JvmField var isCancelled: Boolean = false
    @JvmField var recorder: MediaRecorder? = null
    @JvmField var startTime: Long = 0
    @JvmField var isRecording: Boolean = false
    @JvmField var elapsedTime: Long = 0
    @JvmField var pressRawX: Float = 0f
    /**
     * Construction throws here if rootView lacks the basket or mic views, because
     * VoiceIconAnimator looks them up with !!.
     */
    @JvmField val voiceAnimator = VoiceIconAnimator(context, rootView)
    @JvmField val view = VoiceViewHolder(context, rootView)
    @JvmField var cancelOffset: Int = 20
    @JvmField var filePath: String = ""
    // Creates a new mp3 file location and remembers its path
    @JvmField val filePathProvider = {
        val file = File(AppUtils.getMessageDirectory(context), AppUtils.createFileName(MimeTypeEnum.MIME_TYPE_MP3.mimeType))
        filePath = file.path
        filePath
    }

    /**
     * Stops the chronometer, shrinks the button back to scale 1 over 150 ms, stops the mic blink
     * and shimmer, resets the animator, then moves button and shimmer back to x 0. Each block runs
     * only while its active flag is set and then clears it, so a second call skips them.
     */
    fun resetViews() {
        // Measured from startTime, so a startTime of 0 gives the whole current epoch time in
        // milliseconds.
        elapsedTime = System.currentTimeMillis() - startTime
        view.view?.let { it.findViewById<Chronometer>(ViewIds.messageDetailIOVoiceChronometerView).stop() }
        val buttonRoot = voiceAnimator.rootView
        if (buttonRoot != null && voiceAnimator.isButtonActive) {
            val scaleSet = AnimatorSet()
            val scaleYAnimator = ObjectAnimator.ofFloat(buttonRoot.findViewById<TextViewWithFont>(ViewIds.messageDetailIOVoiceButtonView), "scaleY", 1.0f)
            val scaleXAnimator = ObjectAnimator.ofFloat(buttonRoot.findViewById<TextViewWithFont>(ViewIds.messageDetailIOVoiceButtonView), "scaleX", 1.0f)
            scaleSet.setDuration(150L)
            scaleSet.setInterpolator(AccelerateDecelerateInterpolator())
            scaleSet.playTogether(scaleYAnimator, scaleXAnimator)
            scaleSet.start()
            buttonRoot.findViewById<TextViewWithFont>(ViewIds.messageDetailIOVoiceButtonView).setBackgroundResource(0)
            buttonRoot.findViewById<TextViewWithFont>(ViewIds.messageDetailIOVoiceButtonView)
                    .setTextColor(ContextCompat.getColor(voiceAnimator.context, R.color.black_50))
            voiceAnimator.isButtonActive = false
        }
        val micRoot = voiceAnimator.rootView
        if (micRoot != null && voiceAnimator.isMicIconActive) {
            voiceAnimator.alphaAnimation.cancel()
            voiceAnimator.alphaAnimation.reset()
            micRoot.findViewById<ImageView>(ViewIds.messageDetailIOVoiceMicIconView).clearAnimation()
            micRoot.findViewById<ImageView>(ViewIds.messageDetailIOVoiceMicIconView).visibility = View.GONE
            voiceAnimator.isMicIconActive = false
        }
        val shimmerRoot = voiceAnimator.rootView
        if (shimmerRoot != null && voiceAnimator.isShimmerActive) {
            shimmerRoot.findViewById<ShimmerLayout>(ViewIds.messageDetailIOVoiceShimmerView).stopShimmerAnimation()
            voiceAnimator.isShimmerActive = false
        }
        voiceAnimator.reset()
        if (rootView != null) {
            // Both views return to x 0 immediately, with a zero duration.
            rootView.findViewById<TextViewWithFont>(ViewIds.messageDetailIOVoiceButtonView).animate().x(0.0f).setDuration(0L).start()
            rootView.findViewById<ShimmerLayout>(ViewIds.messageDetailIOVoiceShimmerView).animate().x(0.0f).setDuration(0L).start()
        }
    }

    /**
     * Climbs from view to the top of its hierarchy. It turns off child and padding clipping on the
     * view itself when it is a ViewGroup, and on each ancestor that is a View. A view with no
     * parent is left untouched; the walk ends at the first parent that is not a View.
     */
    fun clipParents(view: View) {
        if (view.parent == null) {
            return
        }
        if (view is ViewGroup) {
            view.clipChildren = false
            view.clipToPadding = false
        }
        val parent = view.parent
        if (parent is View) {
            clipParents(parent)
        }
    }

    fun stopRecording(delete: Boolean) {
        // The flag is cleared before stopping, so a repeat call does not stop the recorder twice.
        if (isRecording) {
            isRecording = false
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example when stopped right after start.
                recorder?.let {
                    it.stop()
                    it.reset()
                    it.release()
                }
            } catch (e: RuntimeException) {
                e.printStackTrace()
                // stop() threw, so the reset and release above were skipped
                recorder?.release()
            }
        }
        Thread(Runnable {
            // The file is deleted whenever delete is true, even if no recording was active.
            if (delete) {
                val file = File(filePath)
                if (file.exists()) {
                    file.delete()
                }
            }
        }).run()
    }

    /**
     * Clipping is turned off up the whole tree for these four views, so their scale and slide
     * animations are not cut off at their parents' edges.
     */
    init {
        if (rootView != null) {
            clipParents(rootView.findViewById<TextViewWithFont>(ViewIds.messageDetailIOVoiceButtonView))
            clipParents(rootView.findViewById<ImageView>(ViewIds.messageDetailIOVoiceMicImageView))
            clipParents(rootView.findViewById<ImageView>(ViewIds.messageDetailIOVoiceBasketImageView))
            clipParents(rootView.findViewById<ShimmerLayout>(ViewIds.messageDetailIOVoiceShimmerView))
        }
    }
}
