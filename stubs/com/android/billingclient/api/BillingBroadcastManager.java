// Stand-in for the Play billing client's BillingBroadcastManager: the store service cannot be had
// here, so no purchase broadcast ever arrives.
package com.android.billingclient.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.util.BillingHelper;

/**
 * Holds the receiver of the store's "purchases updated" broadcast and the context it is
 * registered on.
 */
public class BillingBroadcastManager {
    public final Context context;
    public final BillingBroadcastReceiver receiver;

    public BillingBroadcastManager(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.receiver = new BillingBroadcastReceiver(this, listener);
    }

    public static class BillingBroadcastReceiver extends BroadcastReceiver {
        public final BillingBroadcastManager manager;
        public final PurchasesUpdatedListener listener;
        public boolean registered;

        public BillingBroadcastReceiver(BillingBroadcastManager manager, PurchasesUpdatedListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        /** Passes the broadcast's response code on; purchases come only from the store. */
        @Override
        public void onReceive(Context context, Intent intent) {
            BillingResult result = BillingResult.newBuilder()
                    .setResponseCode(BillingHelper.getResponseCodeFromBundle(intent.getExtras(), "BillingBroadcastManager"))
                    .setDebugMessage(BillingHelper.getDebugMessageFromBundle(intent.getExtras(), "BillingBroadcastManager"))
                    .build();
            // Purchases are always null here, whereas the library's receiver reads them from the
            // broadcast's extras.
            listener.onPurchasesUpdated(result, null);
        }
    }
}
