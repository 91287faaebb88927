// Stand-in for the Play billing client's task that asks the store for a buy intent (API version 3): the
// store service cannot be had here, so the answer is always "billing unavailable".
package com.android.billingclient.api;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class BuyIntentTask implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final SkuDetails skuDetails;
    public final String skuType;

    public BuyIntentTask(BillingClientImpl client, SkuDetails skuDetails, String skuType) {
        this.client = client;
        this.skuDetails = skuDetails;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() {
        return unavailable();
    }

    // What every buy-intent task answers here: billing unavailable.
    static Bundle unavailable() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", PurchaseResults.billingUnavailable.getResponseCode());
        bundle.putString("DEBUG_MESSAGE", PurchaseResults.billingUnavailable.getDebugMessage());
        return bundle;
    }
}
