package app.freeze

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.main.ViewIds
import app.network.api.ApiRequest
import com.eltenia.android.AppCallback
import com.eltenia.android.R
import java.util.TreeMap

/**
 * freezeAction runs only after the server answers with status 200 while the view still exists.
 * The default gives it the no-argument constructor that every fragment is to have.
 */
class FreezeFragment(
    private val freezeAction: () -> Unit = {}
) : Fragment() {

    private lateinit var appCallback: AppCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_freeze, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The hosting context must implement AppCallback, otherwise this cast throws
        // ClassCastException.
        this.appCallback = requireContext() as AppCallback
        requireView().findViewById<CardView?>(ViewIds.freezeActiveButtonView).setOnClickListener {
            // The loader is hidden again only if the view still exists when the response arrives.
            this.appCallback.onLoader(true)
            val jsonObject = TreeMap<String, Any>()
            jsonObject["status"] = 0
            ApiRequest(jsonObject) {
                    status: Int, _: String ->
                // the fragment may already be gone when the response arrives
                if (view != null) {
                    this.appCallback.onLoader(false)
                    if (status == 200) {
                        this.freezeAction()
                    } else {
                        // Any status other than 200 shows the same generic error popup.
                        this.appCallback.onPopupMessage(false, getString(R.string.later_error_text))
                    }
                }
            }.execute("AppProfile/setFreezeStatus")
        }
    }
}
