// Stand-in for the Play billing client's fixed results (its own class name is not a readable
// one): the store service cannot be had here.
package com.android.billingclient.api;

/**
 * The results the client reports without asking the store.
 */
public final class PurchaseResults {
    public static final BillingResult ok = make(0, "");
    public static final BillingResult serviceDisconnected = make(-1, "Service connection is disconnected.");
    public static final BillingResult serviceTimeout = make(-3, "Timeout communicating with service.");
    public static final BillingResult subscriptionsNotSupported = make(-2, "Client does not support subscriptions.");
    public static final BillingResult subscriptionsUpdateNotSupported = make(-2, "Client does not support subscriptions update.");
    public static final BillingResult extraParamsNotSupported = make(-2, "Client does not support extra params.");
    public static final BillingResult apiVersionNotV9 = make(-2, "Client does not support API version 9.");
    public static final BillingResult billingUnavailable = make(3, "Billing service unavailable on device.");
    public static final BillingResult clientConnecting = make(5, "Client is already in the process of connecting to billing service.");
    public static final BillingResult emptySkuType = make(5, "SKU type can't be empty.");
    public static final BillingResult invalidPurchaseToken = make(5, "Invalid purchase token.");
    public static final BillingResult internalError = make(6, "An internal error occurred.");

    private static BillingResult make(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private PurchaseResults() {
    }
}
