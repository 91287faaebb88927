// Stand-in for the Play billing client's timeout of a consumption: the store service cannot be
// had here.
package com.android.billingclient.api;

public class ConsumeTimeout implements Runnable {
    public final ConsumeResponseListener listener;
    public final ConsumeParams params;

    public ConsumeTimeout(ConsumeResponseListener listener, ConsumeParams params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.onConsumeResponse(PurchaseResults.serviceTimeout, params.purchaseToken);
    }
}
