// Stand-in for the Play billing client's BillingFlowParams: the store service cannot be had here.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * What a purchase screen is opened for: the products, and the optional replaced subscription,
 * account, profile, proration mode and VR flow.
 */
public class BillingFlowParams {
    /**
     * Public fields with no builder, unlike the library's class.
     */
    public String oldSku;
    public String oldSkuPurchaseToken;
    public String accountId;
    public String profileId;
    public int prorationMode;
    public ArrayList<SkuDetails> skuDetailsList;
    public boolean vrPurchaseFlow;
}
