// Stand-in for the Play billing client's ProxyBillingActivity: the store service cannot be had
// here, so the purchase screen cannot open.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Reports "billing unavailable" to the result receiver it is started with, and closes.
 */
public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        if (receiver != null) {
            Bundle data = new Bundle();
            data.putString("DEBUG_MESSAGE", PurchaseResults.billingUnavailable.getDebugMessage());
            receiver.send(PurchaseResults.billingUnavailable.getResponseCode(), data);
        }
        finish();
    }
}
