// Stand-in for the Play billing client's AcknowledgePurchaseResponseListener: the store service cannot be had here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
