/*
 * Runs a full-screen text editor for a story, where the user types text, picks colors from a
 * horizontal ColorAdapter list and toggles a background behind the text. onActivityCreated wires
 * the keyboard callback, color list and button listeners once the view exists; after that, onClick
 * and the color callback share textColor, isBackgroundEnabled and backgroundColor. The background
 * toggle decides whether a picked color tints the backgrounds or the text. Done passes those
 * fields and the typed text to onDone and goes back, while Close only goes back.
 */
package app.story.text

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppUtils
import app.main.ViewIds
import app.story.color.ColorAdapter
import com.eltenia.android.Libs.SoftInputAssist
import com.eltenia.android.Libs.TalriVoEditText
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R

/**
 * onDone gets the background flag, the text color, the typed text and the background color when
 * Done is tapped.
 */
class TextContentFragment(private val onDone: (isBackgroundEnabled: Boolean, textColor: Int, content: String, backgroundColor: Int) -> Unit) : Fragment(),
    View.OnClickListener {

    /************************************************ MEMBERS VARIABLES ********************************************************/

    private lateinit var softInputAssist: SoftInputAssist
    /**
     * Set in onActivityCreated before any color can be picked; after that only the color callback
     * changes it.
     */
    private var textColor = 0
    /**
     * Starts enabled, so the first color picked tints the backgrounds; the background button flips
     * it.
     */
    private var isBackgroundEnabled: Boolean = true
    /**
     * Done reports white unless a color was picked while the background was enabled.
     */
    private var backgroundColor = android.graphics.Color.WHITE


    /********************************************************* LISTENER ************************************************************/


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.talriVoTextContentCloseButtonView -> {
                activity!!.onBackPressed()
            }
            R.id.talriVoTextContentDoneButtonView -> {

                // onDone runs before going back, so the text is read while the fragment's view
                // still exists.
                onDone(
                    isBackgroundEnabled,
                    textColor,
                    requireView().findViewById<TalriVoEditText>(ViewIds.talriVoTextContentEditTextView).text.toString(),
                    backgroundColor
                )
                activity!!.onBackPressed()

            }
            R.id.talriVoTextContentBackgroundButtonView -> {
                // The new state is computed first and stored only at the end, after the button and
                // edit text have been restyled to match it.
                val enabled: Boolean = !isBackgroundEnabled
                val textContentBackgroundButtonView =
                    requireView().findViewById<TextViewWithFont>(ViewIds.talriVoTextContentBackgroundButtonView)
                if (enabled) {
                    // Update background button view
                    textContentBackgroundButtonView.setBackgroundResource(R.drawable.story_maker_text_content_enabled_button)
                    textContentBackgroundButtonView.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                    // A zero radius clears the shadow that the disabled branch adds, so the black
                    // label sits flat.
                    textContentBackgroundButtonView.setShadowLayer(0f, 0f, 0f, 0)

                    // Update  background
                    requireView().findViewById<TalriVoEditText>(ViewIds.talriVoTextContentEditTextView)
                        .setBackgroundResource(R.drawable.story_maker_text_content_enabled_button)

                } else {
                    // Update background button view
                    textContentBackgroundButtonView.setBackgroundResource(R.drawable.story_maker_text_content_disabled_button)
                    textContentBackgroundButtonView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    // The white label gets a blurred dark shadow, radius 25 and offset one pixel
                    // each way, which the enabled branch clears again.
                    textContentBackgroundButtonView.setShadowLayer(25f, 1f, 1f, ContextCompat.getColor(requireContext(), R.color.black_25))


                    // Update  background
                    requireView().findViewById<TalriVoEditText>(ViewIds.talriVoTextContentEditTextView).setBackgroundResource(0)
                    (requireView().findViewById<TextViewWithFont>(ViewIds.talriVoTextContentStatusView).background as GradientDrawable).setColor(
                        ContextCompat.getColor(requireContext(), R.color.white)
                    )

                }
                isBackgroundEnabled = enabled
            }
        }
    }


    /********************************************************* OVERRIDE ************************************************************/


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_story_maker_text_content, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val textContentEditTextView = requireView().findViewById<TalriVoEditText>(ViewIds.talriVoTextContentEditTextView)


        // Built here because it needs the activity and the base view; onPause and onResume use it,
        // and both run only after onActivityCreated.
        softInputAssist = SoftInputAssist(activity!!, requireView().findViewById<FrameLayout>(ViewIds.talriVoTextContentBaseView))
        // Black is the text color Done reports until a color is picked with the background off.
        textColor = ContextCompat.getColor(requireContext(), R.color.black)

        // Set the call back method for keyboard and on back press
        textContentEditTextView.setCallback { integer ->
            when (integer.toInt()) {
                // The edit text reports a code: 0 calls toggleKeyboard with true and no view, 1
                // with false and this edit text, 2 goes back; any other code is ignored.
                0 -> AppUtils.toggleKeyboard(requireContext(), true, null)
                1 -> AppUtils.toggleKeyboard(requireContext(), false, requireView().findViewById<TalriVoEditText>(ViewIds.talriVoTextContentEditTextView))
                2 -> activity!!.onBackPressed()
            }
        }

        // Handle callback when user select colors
        val colorAdapter = ColorAdapter(requireContext()) { color ->
            // Apply the color to the text and status backgrounds when enabled, otherwise to their text
            if (isBackgroundEnabled) {
                // Both drawables are cast to GradientDrawable and recolored in place, so the edit
                // text and status view share one color, which is also kept for Done.
                val textContentEditTextBackground = (requireView().findViewById<TalriVoEditText>(ViewIds.talriVoTextContentEditTextView).background as GradientDrawable)
                val textContentStatusViewBackground = (requireView().findViewById<TextViewWithFont>(ViewIds.talriVoTextContentStatusView).background as GradientDrawable)
                textContentEditTextBackground.setColor(color)
                textContentStatusViewBackground.setColor(color)
                backgroundColor = color
            } else {
                // A color picked in background mode is the background color Done reports; here it
                // is the text color.
                textColor = color
                requireView().findViewById<TalriVoEditText>(ViewIds.talriVoTextContentEditTextView).setTextColor(textColor)
                requireView().findViewById<TextViewWithFont>(ViewIds.talriVoTextContentStatusView).setTextColor(textColor)
            }
        }
        // Horizontal and not reversed, so swatches run left to right in the order of the color
        // array.
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val textContentRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.talriVoTextContentRecyclerView)
        textContentRecyclerView.layoutManager = layoutManager
        textContentRecyclerView.itemAnimator = DefaultItemAnimator()
        textContentRecyclerView.adapter = colorAdapter


        // Set listener
        requireView().findViewById<TextViewWithFont>(ViewIds.talriVoTextContentBackgroundButtonView).setOnClickListener(this)
        // Close, Done and the background button all go to onClick, which tells them apart by view
        // id.
        requireView().findViewById<TextViewWithFont>(ViewIds.talriVoTextContentCloseButtonView).setOnClickListener(this)
        requireView().findViewById<TextViewWithFont>(ViewIds.talriVoTextContentDoneButtonView).setOnClickListener(this)
        requireView().findViewById<TalriVoEditText>(ViewIds.talriVoTextContentEditTextView).requestFocus()
    }

    override fun onPause() {
        super.onPause()
        // Forwards the fragment's pause to SoftInputAssist; onResume forwards the resume, so the
        // two calls stay paired.
        softInputAssist.onPause()
    }

    override fun onResume() {
        super.onResume()
        softInputAssist.onResume()
    }
}
