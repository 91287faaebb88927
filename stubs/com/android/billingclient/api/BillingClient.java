// Stand-in for the Play billing client's BillingClient: the store service cannot be had here.
package com.android.billingclient.api;

/**
 * The type the app keeps its client under; BillingClientImpl is the one made.
 */
public abstract class BillingClient {
}
