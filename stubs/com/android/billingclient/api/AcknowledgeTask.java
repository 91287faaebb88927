// Stand-in for the Play billing client's task that acknowledges a purchase with the store: the
// store service cannot be had here, so the answer is always "billing unavailable".
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class AcknowledgeTask implements Callable<Void> {
    public final BillingClientImpl client;
    public final AcknowledgePurchaseParams params;
    public final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeTask(BillingClientImpl client, AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(PurchaseResults.billingUnavailable);
            }
        });
        return null;
    }
}
