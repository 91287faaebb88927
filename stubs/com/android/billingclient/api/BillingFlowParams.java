// Stand-in for the Play billing client's BillingFlowParams: the store service cannot be had here.
package com.android.billingclient.api;

public class BillingFlowParams {
}
