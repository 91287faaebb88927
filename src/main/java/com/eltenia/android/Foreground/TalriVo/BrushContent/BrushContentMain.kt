/*
 * Shows the brush tool panel and passes every user action to the host through
 * BrushContentMainCallback. A seek bar sets the stroke width and a horizontal colour list sets the
 * stroke colour. A full-area base view forwards raw touches for drawing. Undo and done buttons
 * close the set. The callback is the only link to drawing state; the fragment keeps none of its
 * own and reads the width back from the callback once, when the views are wired.
 */
package com.eltenia.android.Foreground.TalriVo.BrushContent

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds
import app.story.color.ColorAdapter
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R

/**
 * The callback is taken in the constructor, so the fragment must be created with it directly and
 * cannot be rebuilt with a no-argument constructor.
 */
class BrushContentMain(private val callback: BrushContentMainCallback) : Fragment(), View.OnClickListener {

    /**
     * Each member maps one control in this panel to the host: width read and write, colour, raw
     * drawing touches and undo.
     */
    interface BrushContentMainCallback {
        fun getStrokeWidth(): Int
        fun setStrokeWidth(strokeWidth: Int)
        fun setStrokeColor(strokeColor: Int)
        fun setTouchEvent(view: View, event: MotionEvent)
        fun setUndo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_story_maker_brush_content, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The initial progress is set before the listener is attached, so loading the saved width
        // does not echo back through setStrokeWidth.
        requireView().findViewById<SeekBar>(ViewIds.talriVoBrushContentSeekbarView).max = 100;
        requireView().findViewById<SeekBar>(ViewIds.talriVoBrushContentSeekbarView).progress = callback.getStrokeWidth();

        requireView().findViewById<SeekBar>(ViewIds.talriVoBrushContentSeekbarView).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The minimum width is 6. Dragging to 5 or below snaps the bar to 5 without
                // calling the callback. For example, dragging to 3 leaves the stroke width at its
                // last value above 5.
                if (progress > 5) {
                    callback.setStrokeWidth(progress)
                } else {
                    seekBar?.setProgress(5)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        requireView().findViewById<RecyclerView>(ViewIds.talriVoBrushContentRecyclerView).apply {
            // context!! throws if the fragment is no longer attached when this runs.
            layoutManager = LinearLayoutManager(this@BrushContentMain.context!!, LinearLayoutManager.HORIZONTAL, false);
            // The picked colour int becomes the stroke colour and
            // fills the status view's background, which must be a GradientDrawable or the cast
            // throws.
            adapter = ColorAdapter(this@BrushContentMain.context!!) { color ->
                callback.setStrokeColor(color)

                requireView().findViewById<TextViewWithFont>(ViewIds.talriVoBrushContentStatusView).apply {
                    (background as GradientDrawable).setColor(color)
                }
            }
            // The item animator does not affect colour selection; it only animates list changes.
            itemAnimator = DefaultItemAnimator()
        }

        // The base view is hidden while a finger is down and shown again on lift or cancel. Every event,
        // including moves, is forwarded to the callback and consumed.
        requireView().findViewById<FrameLayout>(ViewIds.talriVoBrushContentBaseView).setOnTouchListener { view, event ->
            when (event.action) {
                // No branch covers ACTION_MOVE, so visibility changes only on finger down, lift or
                // cancel.
                MotionEvent.ACTION_DOWN -> setBaseViewVisible(false)
                MotionEvent.ACTION_UP -> setBaseViewVisible(true)
                MotionEvent.ACTION_CANCEL -> setBaseViewVisible(true)
            }
            // Returning true keeps later events of the same gesture coming to this listener.
            callback.setTouchEvent(view, event);
            return@setOnTouchListener true
        }

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        requireView().findViewById<TextViewWithFont>(ViewIds.talriVoBrushContentUndoButtonView).setOnClickListener(this)
        requireView().findViewById<TextViewWithFont>(ViewIds.talriVoBrushContentDoneButtonView).setOnClickListener(this)
    }

    private fun setBaseViewVisible(status: Boolean) {
        // GONE rather than INVISIBLE also frees the view's layout space while drawing.
        requireView().findViewById<FrameLayout>(ViewIds.talriVoBrushContentBaseView).visibility = if (status) View.VISIBLE else View.GONE
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.talriVoBrushContentUndoButtonView -> callback.setUndo()
            // activity!! throws if the fragment is detached; otherwise the back press closes this
            // panel.
            R.id.talriVoBrushContentDoneButtonView -> activity!!.onBackPressed()
        }
    }
}
