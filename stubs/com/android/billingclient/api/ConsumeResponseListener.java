// Stand-in for the Play billing client's ConsumeResponseListener: the store service cannot be had here.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
