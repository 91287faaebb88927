/*
 * Lets the user pull the child view of a FrameLayout downward with one finger and dismiss the host
 * activity once it is pulled far enough. A ViewDragHelper does the work: onInterceptTouchEvent
 * decides when to take the gesture, and onTouchEvent feeds it events. ViewDragCallback clamps
 * movement to vertical-only and non-negative, then on release either finishes via onBackPressed or
 * settles back to the top. computeScroll drives that settle animation. Two optional listeners
 * report drag progress and touch/drag status. isTouchAble, toggled by ViewScrollCallback, stops
 * interception while an inner NestedScrollView is scrolled away from its top.
 */
package com.eltenia.android.Libs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.annotation.NonNull
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.customview.widget.ViewDragHelper
import kotlin.math.max

class PullDownLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * A sensitivity of 1.0f keeps the helper's default touch slop before a drag starts.
     */
    private val dragger: ViewDragHelper = ViewDragHelper.create(this, 1.0f, ViewDragCallback())
    /**
     * Scaled to the screen density; compared against the release velocity in pixels per second.
     */
    private val minimumFlingVelocity: Int

    /**
     * The listener gets (true, fraction) on every position change and (false, 0f) once after a
     * dismiss.
     */
    fun setOnProgressListener(data: (status: Boolean, progressValue: Float) -> Unit) {
        this.progressListener = data
    }

    private var progressListener: ((status: Boolean, progressValue: Float) -> Unit)? = null

    //1 - Scroll / 0 - Down / 2 - Up
    fun setOnActionStatusListener(actionStatus: (status: Byte) -> Unit) {
        // Status values are 0 on down and 2 on up, plus the drag states that
        // onViewDragStateChanged forwards.
        this.actionStatusListener = actionStatus
    }

    private var actionStatusListener: ((status: Byte) -> Unit)? = null

    /**
     * Gates only interception; once the helper has captured a drag, onTouchEvent keeps processing
     * regardless.
     */
    var isTouchAble: Boolean = true

    init {
        val configuration = ViewConfiguration.get(context)
        minimumFlingVelocity = configuration.scaledMinimumFlingVelocity
        isTouchAble = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(@NonNull event: MotionEvent): Boolean {
        return try {
            if (event.pointerCount <= 1 && isEnabled) {
                dragger.processTouchEvent(event)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            true
        }
    }

    override fun computeScroll() {
        // Returns true while a settle is in progress, so each frame posts another one until it
        // ends.
        if (dragger.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.pointerCount <= 1 && isEnabled && isTouchAble) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> actionStatusListener?.invoke(0)
                MotionEvent.ACTION_POINTER_DOWN -> actionStatusListener?.invoke(0)
                MotionEvent.ACTION_POINTER_UP -> actionStatusListener?.invoke(2)
                MotionEvent.ACTION_UP -> actionStatusListener?.invoke(2)
            }
            // Returns true only once the helper decides a drag has started, so taps still reach
            // the children.
            return dragger.shouldInterceptTouchEvent(event)
        } else {
            return false
        }
    }

    inner class ViewDragCallback : ViewDragHelper.Callback() {
        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Progress is top divided by height. With height 1000 and top 50, progress is 0.05 and
            // the corner radius is 50. The radius caps at 100 from progress 0.1 onward. The cast
            // needs the dragged child to be a CardView.
            val progress = top.toFloat() / height.toFloat()
            (changedView as CardView).radius = if (progress * 1000 > 100f) 100f else progress * 1000
            progressListener?.invoke(true, progress)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // A fast downward fling needs less distance to dismiss
            if (releasedChild.top > (if (yvel > minimumFlingVelocity) height / 6 else height - height / 3)) {
                (context as Activity).onBackPressed()
                progressListener?.invoke(false, 0f)
            } else {
                // Settling back to the origin is animated through computeScroll.
                dragger.settleCapturedViewAt(0, 0)
            }
            invalidate()
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Keeps the child from being dragged above its resting top of 0.
            return max(0, top)
        }

        override fun onViewDragStateChanged(state: Int) {
            super.onViewDragStateChanged(state)
            // Only dragging (1) and settling (2) are forwarded; idle (0) is not. So a status of 2
            // can also mean settling.
            if (state > 0) {
                actionStatusListener?.invoke(state.toByte())
            }
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Pins the child horizontally at left 0.
            return 0
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return height
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return width
        }

        /**
         * Any child can be captured, so every child is draggable.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return true
        }
    }

    inner class ViewScrollCallback : NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // Interception is allowed only while the scroll view sits at its top, so scrolling up
            // inside it is not taken as a pull.
            isTouchAble = scrollY == 0
        }
    }
}
