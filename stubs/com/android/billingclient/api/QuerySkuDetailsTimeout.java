// Stand-in for the Play billing client's timeout of a product details request: the store service
// cannot be had here.
package com.android.billingclient.api;

public class QuerySkuDetailsTimeout implements Runnable {
    public final SkuDetailsResponseListener listener;

    public QuerySkuDetailsTimeout(SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onSkuDetailsResponse(PurchaseResults.serviceTimeout, null);
    }
}
