// Stand-in for the Play billing client's task that consumes a purchase with the store: the store
// service cannot be had here, so the answer is always "billing unavailable".
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class ConsumeTask implements Callable<Void> {
    public final BillingClientImpl client;
    public final ConsumeParams params;
    public final ConsumeResponseListener listener;

    public ConsumeTask(BillingClientImpl client, ConsumeParams params, ConsumeResponseListener listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(PurchaseResults.billingUnavailable, params.purchaseToken);
            }
        });
        return null;
    }
}
