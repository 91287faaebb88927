// Stand-in for the Play billing client's BillingClientImpl: the store service cannot be had here.
// No billing service is ever bound, so the client never becomes ready, loads no product and
// starts no purchase; only a test's call to reportPurchases delivers purchases.
package com.android.billingclient.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import com.android.billingclient.util.BillingHelper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BillingClientImpl extends BillingClient {
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int clientState;
    public final String clientVersion = "3.0.3";
    public final BillingBroadcastManager broadcastManager;
    public final Context applicationContext;
    public ServiceConnection serviceConnection;

    public boolean subscriptionsSupported;
    public boolean subscriptionsUpdateSupported;
    public boolean extraParamsSupported;
    public boolean apiV9Supported;
    public final boolean pendingPurchasesEnabled;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    /** Where the purchase screen reports its outcome; it passes the code on to the listener. */
    public final ResultReceiver resultReceiver = new ResultReceiver(uiHandler) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            BillingResult result = BillingResult.newBuilder()
                    .setResponseCode(resultCode)
                    .setDebugMessage(BillingHelper.getDebugMessageFromBundle(resultData, "BillingClient"))
                    .build();
            broadcastManager.receiver.listener.onPurchasesUpdated(result, null);
        }
    };

    public BillingClientImpl(boolean enablePendingPurchases, Context context, PurchasesUpdatedListener listener) {
        this.pendingPurchasesEnabled = enablePendingPurchases;
        this.applicationContext = context.getApplicationContext();
        this.broadcastManager = new BillingBroadcastManager(this.applicationContext, listener);
    }

    public boolean isReady() {
        return clientState == 2;
    }

    /**
     * Runs the task off the main thread. If it is still running after the timeout, it is cancelled
     * and onTimeout runs on the main thread. Returns null when the task could not be started.
     */
    public Future<?> executeAsync(Callable<?> task, long timeoutMillis, final Runnable onTimeout) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        final Future<?> future;
        try {
            future = executor.submit(task);
        } catch (Exception e) {
            BillingHelper.logWarn("BillingClient", "Async task throws exception " + e);
            return null;
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    BillingHelper.logWarn("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, (long) (timeoutMillis * 0.95));
        return future;
    }

    /** The result to report when a task could not be started. */
    public BillingResult connectionStateResult() {
        return (clientState == 0 || clientState == 3) ? PurchaseResults.serviceDisconnected : PurchaseResults.internalError;
    }

    /** Reports a result with no purchases to the purchases listener. */
    public void notifyResult(BillingResult result) {
        broadcastManager.receiver.listener.onPurchasesUpdated(result, null);
    }

    /** For tests: delivers purchases to the purchases listener, as the store would. */
    public void reportPurchases(BillingResult result, List<Purchase> purchases) {
        broadcastManager.receiver.listener.onPurchasesUpdated(result, purchases);
    }

    /**
     * The connection to the billing service. There is no service to talk to here, so a connection
     * reports the service unavailable.
     */
    public class BillingServiceConnection implements ServiceConnection {
        private final BillingClientStateListener listener;

        public BillingServiceConnection(BillingClientStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            clientState = 0;
            listener.onBillingSetupFinished(PurchaseResults.billingUnavailable);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BillingHelper.logWarn("BillingClient", "Billing service disconnected.");
            clientState = 0;
            listener.onBillingServiceDisconnected();
        }
    }
}
