/*
 * Shows the stored profile information, decoded, in an editable field, and lets the user close the
 * screen or submit the edited text. onActivityCreated fills the field and attaches this fragment
 * as the click listener of both buttons. onClick either goes back or URL-encodes the edited text
 * and compares it with AppState.info. Only when they differ does it signal loading and send the
 * text to the update endpoint.
 */
package app.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.config.AppUtils
import app.main.ViewIds
import app.network.api.ApiRequest
import com.eltenia.android.AppCallback
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R
import app.state.AppState
import java.util.TreeMap

class EditProfileFragment(
	@JvmField val onLoadingChanged: (loading: Boolean, showInfo: Boolean) -> Unit
) : Fragment(), View.OnClickListener {

	// The no-argument constructor that every fragment is to have; the profile's loader and text
	// refresh are not known to it.
	constructor() : this({ _, _ -> })

	lateinit var appCallback: AppCallback

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = inflater.inflate(R.layout.layout_edit, container, false)

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// The host context must implement AppCallback or this cast throws. appCallback is assigned
		// only here, so reading it earlier throws.
		appCallback = context!! as AppCallback

		// Initialize Edit Profile Information View
		requireView().findViewById<EditText>(
			ViewIds.editMainEditTextView
		).setText(AppUtils.urlEncodeOrDecode(AppState.info, false))

		requireView().findViewById<TextViewWithFont>(
			ViewIds.editMainCloseButtonView
		).setOnClickListener(this)

		requireView().findViewById<CardView>(
			ViewIds.editMainUpdateButtonView
		).setOnClickListener(this)
	}

	override fun onClick(v: View?) {
		// A null view matches neither branch and is ignored.
		when (v?.id) {
			R.id.editMainCloseButtonView -> activity!!.onBackPressed()

			R.id.editMainUpdateButtonView -> {
				// Encode New Information
				val newInformation = AppUtils.urlEncodeOrDecode(
					requireView().findViewById<EditText>(ViewIds.editMainEditTextView).text.toString(), true
				)

				// Both sides are in encoded form, so unchanged text sends no request and simply
				// goes back.
				if (AppState.info == newInformation) activity!!.onBackPressed()
				else {
					// Show Loading Dialog
					onLoadingChanged(true, false)

					// Send Request
					val requestParams = TreeMap<String, Any>().apply {
						this["data"] = newInformation
					}

					val requestHandler = InfoResponseHandler(this, newInformation)

					ApiRequest(requestParams, requestHandler).execute("AppProfile/updateInformation")
				}
			}
		}
	}
}
