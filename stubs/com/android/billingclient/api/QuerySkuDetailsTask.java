// Stand-in for the Play billing client's task that asks the store for product details: the store
// service cannot be had here, so the answer is always "billing unavailable" with no details.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

public class QuerySkuDetailsTask implements Callable<Void> {
    public final BillingClientImpl client;
    public final String skuType;
    public final List<String> skuList;
    public final String accountName;
    public final SkuDetailsResponseListener listener;

    public QuerySkuDetailsTask(BillingClientImpl client, String skuType, List<String> skuList, String accountName, SkuDetailsResponseListener listener) {
        this.client = client;
        this.skuType = skuType;
        this.skuList = skuList;
        this.accountName = accountName;
        this.listener = listener;
    }

    @Override
    public Void call() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(PurchaseResults.billingUnavailable, null);
            }
        });
        return null;
    }
}
