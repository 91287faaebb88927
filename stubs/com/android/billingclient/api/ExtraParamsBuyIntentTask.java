// Stand-in for the Play billing client's task that asks the store for a buy intent (with extra params, API version 6 and up): the
// store service cannot be had here, so the answer is always "billing unavailable".
package com.android.billingclient.api;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class ExtraParamsBuyIntentTask implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final int apiVersion;
    public final SkuDetails skuDetails;
    public final String skuType;
    public final BillingFlowParams params;
    public final Bundle extraParams;

    public ExtraParamsBuyIntentTask(BillingClientImpl client, int apiVersion, SkuDetails skuDetails, String skuType, BillingFlowParams params, Bundle extraParams) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.skuDetails = skuDetails;
        this.skuType = skuType;
        this.params = params;
        this.extraParams = extraParams;
    }

    @Override
    public Bundle call() {
        return BuyIntentTask.unavailable();
    }
}
