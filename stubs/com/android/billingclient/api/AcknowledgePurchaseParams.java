// Stand-in for the Play billing client's AcknowledgePurchaseParams: the store service cannot be had here.
package com.android.billingclient.api;

/**
 * A public field with no builder, unlike the library's class.
 */
public class AcknowledgePurchaseParams {
    public String purchaseToken;
}
