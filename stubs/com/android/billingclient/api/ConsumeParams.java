// Stand-in for the Play billing client's ConsumeParams: the store service cannot be had here.
package com.android.billingclient.api;

public class ConsumeParams {
    /**
     * A public field with no builder, unlike the library's class.
     */
    public String purchaseToken;
}
