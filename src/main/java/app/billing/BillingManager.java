/*
 * Connects to the billing client, loads in-app product details into the shared product list, and
 * handles purchase results by acknowledging, consuming and reporting them to the server. The
 * constructor creates the client with this object as its purchase listener and starts the service
 * connection. Once setup ends with code 0, the state listener queries SKU details for every
 * product code and stores each product's price and billing flow parameters. Purchases then arrive
 * in onPurchasesUpdated, where each is acknowledged, then consumed, and on the first successful
 * consume while purchasePending is set, the product at productIndex is posted to the server.
 */
package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgeTask;
import com.android.billingclient.api.AcknowledgeTimeout;
import com.android.billingclient.api.BillingBroadcastManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ConsumeTask;
import com.android.billingclient.api.ConsumeTimeout;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseResults;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QuerySkuDetailsTask;
import com.android.billingclient.api.QuerySkuDetailsTimeout;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.util.BillingHelper;
import com.eltenia.android.AppCallback;
import com.eltenia.android.Background.Models.ModelProduct;
import com.eltenia.android.R;

import app.config.AppUtils;
import app.network.api.ApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Wraps the billing client. It loads in-app product details once setup succeeds, and it
 * acknowledges, consumes and reports the purchases delivered to onPurchasesUpdated.
 */
public final class BillingManager implements PurchasesUpdatedListener {

    /**
     * Same object as mContext, cast in the constructor; it shows or hides the loader and shows the
     * popup message after a response code 6.
     */
    public final com.eltenia.android.AppCallback callback;
    public final Context mContext;
    public final BillingClient billingClient;
    /**
     * Set true only by the details listener when every product has been matched to a returned SKU,
     * and cleared on service disconnect; getDetailsLoaded reports it.
     */
    public boolean mIsServiceConnected;
    /**
     * Only while this is true does a successful consume send the purchase to the server; it is
     * cleared before the request, so one flag allows one report.
     */
    public boolean purchasePending;
    /**
     * Index into AppUtils.INSTANCE.getProducts() used for the server report; at its initial -1 the
     * list lookup in the consume listener would throw.
     */
    public int productIndex;

    public Context getContext() {
        return mContext;
    }

    // True once every product's details are loaded
    public boolean getDetailsLoaded() {
        return mIsServiceConnected;
    }

    /**
     * The context must implement AppCallback, or the cast below throws ClassCastException.
     */
    public BillingManager(Context mContext) {
        this.mContext = mContext;
        this.callback = (com.eltenia.android.AppCallback) mContext;
        // Passing this as the listener routes purchase results to onPurchasesUpdated.
        this.billingClient = new BillingClientImpl(true, mContext, this);
        this.productIndex = -1;

        BillingClientStateListener stateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult1) {
                // Any other setup result leaves the details flag false, and nothing here retries
                // the setup.
                if (billingResult1.getResponseCode() == 0) {
                    ArrayList products = new ArrayList<>();
                    for (ModelProduct item : AppUtils.INSTANCE.getProducts()) {
                        products.add(item.getProductCode());
                    }
                    // Product codes in list order; these are the SKUs requested below.
                    final ArrayList productCodes = new ArrayList<>(products);

                    BillingClient client = billingClient;
                    SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
                        @Override
                        public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> receivedSkus) {
                            // A non-zero code or a null list changes nothing, so products keep
                            // their earlier prices and parameters.
                            if (billingResult.getResponseCode() == 0) {
                                if (receivedSkus != null) {
                                    int count = 0;
                                    for (SkuDetails skuDetails : receivedSkus) {
                                        String sku = skuDetails.getSku();

                                        // Position of the product whose code matches this SKU, or -1
                                        int productPosition = -1;
                                        // Linear search in list order; if two products share a
                                        // code, only the first one gets this SKU's data.
                                        int position = 0;
                                        for (ModelProduct product : AppUtils.INSTANCE.getProducts()) {
                                            if (Objects.equals(product.getProductCode(), sku)) {
                                                productPosition = position;
                                                break;
                                            }
                                            position++;
                                        }

                                        // SKUs that match no product are skipped and are not
                                        // counted.
                                        if (productPosition != -1) {
                                            List<ModelProduct> productList = AppUtils.INSTANCE.getProducts();
                                            ModelProduct p = productList.get(productPosition);
                                            String price = skuDetails.getPrice();
                                            // Stores the formatted price string as the billing
                                            // library returns it.
                                            p.setPriceWithType(price);
                                            ModelProduct flowProduct = productList.get(productPosition);

                                            // Build the billing flow parameters for this SKU
                                            ArrayList<SkuDetails> skuList = new ArrayList<>();
                                            skuList.add(skuDetails);
                                            if (skuList.isEmpty()) {
                                                throw new IllegalArgumentException("SkuDetails must be provided.");
                                            }
                                            for (SkuDetails item : skuList) {
                                                if (item == null) {
                                                    throw new IllegalArgumentException("SKU cannot be null.");
                                                }
                                            }
                                            if (skuList.size() > 1) {
                                                SkuDetails first = skuList.get(0);
                                                String type = first.getType();
                                                for (SkuDetails item : skuList) {
                                                    if (!type.equals(item.getType())) {
                                                        throw new IllegalArgumentException("SKUs should have the same type.");
                                                    }
                                                }
                                                String packageName = first.getPackageName();
                                                if (TextUtils.isEmpty(packageName)) {
                                                    for (SkuDetails item : skuList) {
                                                        if (!TextUtils.isEmpty(item.getPackageName())) {
                                                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                                                        }
                                                    }
                                                } else {
                                                    for (SkuDetails item : skuList) {
                                                        if (!packageName.equals(item.getPackageName())) {
                                                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                                                        }
                                                    }
                                                }
                                            }
                                            // Fields are set directly: no old SKU, token, account
                                            // or profile, proration mode 0, and the VR flow off.
                                            BillingFlowParams flowParams = new BillingFlowParams();
                                            flowParams.oldSku = null;
                                            flowParams.profileId = null;
                                            flowParams.oldSkuPurchaseToken = null;
                                            flowParams.accountId = null;
                                            flowParams.prorationMode = 0;
                                            flowParams.skuDetailsList = skuList;
                                            flowParams.vrPurchaseFlow = false;
                                            flowProduct.setProductBillingFlowParams(flowParams);
                                            ++count;
                                        }
                                    }
                                    // The count grows by one for each returned SKU that has a
                                    // matching product. For example, products A, B and C with
                                    // returned SKUs A and C give a count of 2 against a size of 3,
                                    // so the flag stays false.
                                    if (count == AppUtils.INSTANCE.getProducts().size()) {
                                        BillingManager.this.mIsServiceConnected = true;
                                    }
                                }
                            }
                        }
                    };
                    BillingClientImpl clientImpl = (BillingClientImpl) client;
                    BillingResult result;
                    // When the client is not ready, the result is passed straight to the listener
                    // with a null list, which it ignores.
                    if (!clientImpl.isReady()) {
                        result = PurchaseResults.serviceDisconnected;
                    } else if (TextUtils.isEmpty("inapp")) {
                        BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU type can't be empty.");
                        result = PurchaseResults.emptySkuType;
                    } else {
                        // On a non-null return the listener is left to the submitted request. Only
                        // a null return falls through and reports connectionStateResult() directly.
                        if (clientImpl.executeAsync(new QuerySkuDetailsTask(clientImpl, "inapp", productCodes, (String)null, skuDetailsListener), 30000L, new QuerySkuDetailsTimeout(skuDetailsListener)) != null) {
                            return;
                        }
                        result = clientImpl.connectionStateResult();
                    }
                    // Reached only when no async request was submitted, so the listener hears the
                    // failure right here.
                    skuDetailsListener.onSkuDetailsResponse(result, null);
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                BillingManager billingManager = BillingManager.this;
                // After a disconnect the manager stays not ready until setup finishes again with code 0
                // and every product is matched.
                billingManager.mIsServiceConnected = false;
            }
        };

        // Connect to the billing service
        BillingClientImpl clientImpl = (BillingClientImpl) billingClient;
        BillingResult setupResult;
        // An already ready client takes the ok result, and the listener at the end starts the
        // details query right away.
        if (clientImpl.isReady()) {
            BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
            setupResult = PurchaseResults.ok;
        } else {
            int state = clientImpl.clientState;
            // State 1 is the one the log treats as already connecting, so no second bind is
            // started.
            if (state == 1) {
                BillingHelper.logWarn("BillingClient", "Client is already in the process of connecting to billing service.");
                setupResult = PurchaseResults.clientConnecting;
            } else if (state == 3) {
                BillingHelper.logWarn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                setupResult = PurchaseResults.serviceDisconnected;
            } else {
                // Marks the client as connecting before the bind; it is set back to 0 below if
                // binding does not happen.
                clientImpl.clientState = 1;
                BillingBroadcastManager broadcastManager = clientImpl.broadcastManager;
                BillingBroadcastManager.BillingBroadcastReceiver receiverHolder = broadcastManager.receiver;
                Context receiverContext = broadcastManager.context;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The registered flag stops the purchases-updated receiver from being registered
                // twice on the same context.
                if (!receiverHolder.registered) {
                    receiverContext.registerReceiver(receiverHolder.manager.receiver, filter);
                    receiverHolder.registered = true;
                }
                BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
                clientImpl.serviceConnection = clientImpl.new BillingServiceConnection(stateListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first resolved service is looked at.
                List<ResolveInfo> services = clientImpl.applicationContext.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        String message;
                        // Binds only when the service belongs to the expected store package and
                        // has a class name; otherwise the warning explains why.
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent bindIntent = new Intent(intent);
                            bindIntent.setComponent(component);
                            bindIntent.putExtra("playBillingLibraryVersion", clientImpl.clientVersion);
                            if (clientImpl.applicationContext.bindService(bindIntent, clientImpl.serviceConnection, 1)) {
                                BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
                                // Returning here skips the direct listener call, which the service
                                // connection now owns.
                                return;
                            }
                            message = "Connection to Billing service is blocked.";
                        } else {
                            message = "The device doesn't have valid Play Store.";
                        }
                        BillingHelper.logWarn("BillingClient", message);
                    }
                }

                // Reached when no service resolves, its info is null, the package is wrong or the
                // bind fails; the client goes back to state 0 and setup reports billing
                // unavailable.
                clientImpl.clientState = 0;
                BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                setupResult = PurchaseResults.billingUnavailable;
            }
        }
        // Delivers the ready, connecting, closed or unavailable result synchronously inside the
        // constructor.
        stateListener.onBillingSetupFinished(setupResult);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // The loader is hidden for every update, whatever the response code.
        this.callback.onLoader(false);
        int responseCode = billingResult.getResponseCode();
        // With code 0, each purchase starts its own acknowledge-then-consume chain; the chains run
        // independently of one another.
        if (responseCode == 0 && list != null) {
            for (Purchase purchase : list) {
                String purchaseToken = purchase.getPurchaseToken();
                // A null token throws out of the loop, so later purchases in the same list are not
                // handled.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                AcknowledgePurchaseParams acknowledgeParams = new AcknowledgePurchaseParams();
                acknowledgeParams.purchaseToken = purchaseToken;
                BillingClient client = this.billingClient;
                // Captures this purchase so its token can be consumed once the acknowledge
                // succeeds.
                AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public final void onAcknowledgePurchaseResponse(BillingResult billingResult3) {
                        // Only a successful acknowledge leads to a consume; a failed one ends this
                        // purchase's chain silently.
                        if (billingResult3.getResponseCode() == 0) {
                            String token = purchase.getPurchaseToken();
                            if (token == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            ConsumeParams consumeParams = new ConsumeParams();
                            consumeParams.purchaseToken = token;
                            BillingClient consumeClient = BillingManager.this.billingClient;
                            ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                                @Override
                                public final void onConsumeResponse(BillingResult billingResult4, String purchaseToken) {
                                    if (billingResult4.getResponseCode() == 0) {
                                        BillingManager manager = BillingManager.this;
                                        // For example, with two purchases in one update and the
                                        // flag set, only the first consume that succeeds sends a
                                        // report, because it clears the flag.
                                        if (manager.purchasePending) {
                                            manager.purchasePending = false;
                                            // The loader is shown again while the server request
                                            // runs.
                                            manager.callback.onLoader(true);
                                            TreeMap<String, Object> params = new TreeMap<>();
                                            // The product comes from productIndex, not from the
                                            // purchase itself, so the index must point at the
                                            // bought product.
                                            params.put("product", AppUtils.INSTANCE.getProducts().get(manager.productIndex).getProductId());
                                            params.put("purchase_token", purchaseToken);
                                            // Posts the product id and token to the setPurchase
                                            // endpoint; PurchaseResultHandler receives the reply
                                            // with this manager.
                                            new ApiRequest(params, new PurchaseResultHandler(manager)).execute(new String[]{"AppStore/setPurchase"});
                                        }
                                    }
                                }
                            };
                            BillingClientImpl consumeClientImpl = (BillingClientImpl) consumeClient;
                            BillingResult consumeResult;
                            if (!consumeClientImpl.isReady()) {
                                consumeResult = PurchaseResults.serviceDisconnected;
                            } else {
                                // A non-null return means the consume task or its timeout will
                                // call the listener, so the direct call below is skipped.
                                if (consumeClientImpl.executeAsync(new ConsumeTask(consumeClientImpl, consumeParams, consumeListener), 30000L, new ConsumeTimeout(consumeListener, consumeParams)) != null) {
                                    return;
                                }
                                consumeResult = consumeClientImpl.connectionStateResult();
                            }
                            // Without a submitted task, the listener gets the failure result and
                            // does nothing.
                            consumeListener.onConsumeResponse(consumeResult, consumeParams.purchaseToken);
                        }
                    }
                };
                BillingClientImpl clientImpl = (BillingClientImpl) client;
                BillingResult acknowledgeResult;
                // Checks run in order: readiness, a non-empty token, then apiV9Supported; the
                // first that fails sets the result.
                if (!clientImpl.isReady()) {
                    acknowledgeResult = PurchaseResults.serviceDisconnected;
                } else if (TextUtils.isEmpty(acknowledgeParams.purchaseToken)) {
                    BillingHelper.logWarn("BillingClient", "Please provide a valid purchase token.");
                    acknowledgeResult = PurchaseResults.invalidPurchaseToken;
                } else if (!clientImpl.apiV9Supported) {
                    acknowledgeResult = PurchaseResults.apiVersionNotV9;
                } else {
                    if (clientImpl.executeAsync(new AcknowledgeTask(clientImpl, acknowledgeParams, acknowledgeListener), 30000L, new AcknowledgeTimeout(acknowledgeListener)) != null) {
                        // The async task or its timeout owns the listener now, so the loop moves
                        // on to the next purchase.
                        continue;
                    }
                    acknowledgeResult = clientImpl.connectionStateResult();
                }
                // Reached only on a failed check or when no task was submitted; a non-zero result
                // here stops the chain.
                acknowledgeListener.onAcknowledgePurchaseResponse(acknowledgeResult);
            }
        } else if (responseCode == 6) {
            AppCallback appCallback = this.callback;
            String message = this.mContext.getString(R.string.later_error_text);
            appCallback.onPopupMessage(false, message);
        }

    }
}
