/*
 * Runs as a callback with a purchase's status code and response body. It hides the loader and, on
 * status 200, extends AppState.premiumUntil by the bought product's amount, closes the screen and
 * clears the product index, then reports the result in a popup.
 */
package app.billing

import android.app.Activity
import com.eltenia.android.AppCallback
import com.eltenia.android.R
import app.config.AppUtils
import app.state.AppState

class PurchaseResultHandler(val request: BillingManager) : (Int, String) -> Unit {
    override fun invoke(statusCode : Int, responseData : String) {
        try {
            request.callback.onLoader(false)

            var success = false
            var message = ""
            if (statusCode == 200) {
                message = request.context.getString(R.string.store_payment_success_text)
                success = true


                val purchaseTimeMinutes = AppUtils.products[request.productIndex].productAmount
                // Time stacks onto unexpired premium: with premiumUntil 1000, currentTime 900 and
                // productAmount 5, it becomes 1300; if premium has already lapsed, it starts from
                // currentTime, giving 1200.
                if (AppState.premiumUntil > AppState.currentTime) {
                    AppState.premiumUntil += (purchaseTimeMinutes * 60).toLong()
                } else {
                    AppState.premiumUntil = AppState.currentTime + (purchaseTimeMinutes * 60)
                }

                val activity = request.context as Activity
                activity.onBackPressed()
                request.productIndex = -1
            } else {
                message = request.context.getString(R.string.later_error_text)
            }

            request.callback.onPopupMessage(success, message)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }
}
