// Stand-in for the Play billing client's timeout of an acknowledgement: the store service cannot
// be had here.
package com.android.billingclient.api;

public class AcknowledgeTimeout implements Runnable {
    public final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeTimeout(AcknowledgePurchaseResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onAcknowledgePurchaseResponse(PurchaseResults.serviceTimeout);
    }
}
