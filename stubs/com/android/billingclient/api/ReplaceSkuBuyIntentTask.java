// Stand-in for the Play billing client's task that asks the store for a buy intent (replacing a subscription, API version 5): the
// store service cannot be had here, so the answer is always "billing unavailable".
package com.android.billingclient.api;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class ReplaceSkuBuyIntentTask implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final BillingFlowParams params;
    public final SkuDetails skuDetails;

    public ReplaceSkuBuyIntentTask(BillingClientImpl client, BillingFlowParams params, SkuDetails skuDetails) {
        this.client = client;
        this.params = params;
        this.skuDetails = skuDetails;
    }

    @Override
    public Bundle call() {
        return BuyIntentTask.unavailable();
    }
}
