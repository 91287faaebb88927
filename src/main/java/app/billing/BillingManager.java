package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzb;
import com.eltenia.android.AppCallback;
import com.eltenia.android.Background.Models.ModelProduct;
import com.eltenia.android.R;

import app.config.AppUtils;
import app.network.api.ApiRequest;

import f.b.a.a.b0;
import f.b.a.a.d0;
import f.b.a.a.e;
import f.b.a.a.e0;
import f.b.a.a.f0;
import f.b.a.a.f_2;
import f.b.a.a.g;
import f.b.a.a.h_2;
import f.b.a.a.j0;
import f.b.a.a.j_2;
import f.b.a.a.k_2;
import f.b.a.a.u;
import f.b.a.a.x;
import f.b.a.a.y;
import f.b.a.a.z;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Wraps the billing client. It loads in-app product details once setup succeeds, and it
 * acknowledges, consumes and reports the purchases delivered to a(g, List).
 */
public final class BillingManager implements j_2 {

    public final com.eltenia.android.AppCallback callback;
    public final Context mContext;
    public final f.b.a.a.c billingClient;
    public boolean mIsServiceConnected;
    public boolean purchasePending;
    public int productIndex;

    /**
     * The Context must also implement AppCallback, or the cast below throws ClassCastException.
     */
    public BillingManager(Context mContext) {
        this.mContext = mContext;
        this.callback = (com.eltenia.android.AppCallback) mContext;
        this.billingClient = new f.b.a.a.d(true, mContext, this);
        // productIndex indexes the product list when a consumed purchase is reported, so it must
        // hold a valid position by then. get(-1) would throw.
        this.productIndex = -1;

        // This listener runs on the setup result at the end of the constructor and is also handed
        // to the connection object created while binding. Nothing is loaded unless the result code
        // is 0.
        e stateListener = new e() {
            @Override
            public void a(g billingResult1) {
                if (billingResult1.a == 0) {
                    ArrayList products = new ArrayList<>();
                    for (ModelProduct item : AppUtils.INSTANCE.getProducts()) {
                        products.add(item.getProductCode());
                    }
                    final ArrayList productCodes = new ArrayList<>(products);

                    f.b.a.a.c client = billingClient;
                    k_2 skuDetailsListener = new k_2() {
                        @Override
                        public final void a(g billingResult, List<SkuDetails> receivedSkus) {
                            // A product whose code matches no returned SKU keeps no price and no
                            // flow parameters.
                            if (billingResult.a == 0) {
                                if (receivedSkus != null) {
                                    int count = 0;
                                    for (SkuDetails skuDetails : receivedSkus) {
                                        String sku = skuDetails.a();

                                        // Position of the product whose code matches this SKU, or -1
                                        int productPosition = -1;
                                        int position = 0;
                                        // The first product with a matching code wins. A later
                                        // product with the same code is never updated.
                                        for (ModelProduct product : AppUtils.INSTANCE.getProducts()) {
                                            if (Objects.equals(product.getProductCode(), sku)) {
                                                productPosition = position;
                                                break;
                                            }
                                            position++;
                                        }

                                        if (productPosition != -1) {
                                            List<ModelProduct> productList = AppUtils.INSTANCE.getProducts();
                                            ModelProduct p = productList.get(productPosition);
                                            String price = skuDetails.b.l("price");
                                            p.setPriceWithType(price);
                                            ModelProduct flowProduct = productList.get(productPosition);

                                            // Build the billing flow parameters for this SKU
                                            ArrayList<SkuDetails> skuList = new ArrayList<>();
                                            skuList.add(skuDetails);
                                            // The list always holds exactly this one SKU, so only
                                            // the null check can fail here. The same-type and
                                            // same-package checks run only for lists of two or
                                            // more.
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
                                                String type = first.b();
                                                for (SkuDetails item : skuList) {
                                                    if (!type.equals(item.b())) {
                                                        throw new IllegalArgumentException("SKUs should have the same type.");
                                                    }
                                                }
                                                String packageName = first.c();
                                                if (TextUtils.isEmpty(packageName)) {
                                                    for (SkuDetails item : skuList) {
                                                        if (!TextUtils.isEmpty(item.c())) {
                                                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                                                        }
                                                    }
                                                } else {
                                                    for (SkuDetails item : skuList) {
                                                        if (!packageName.equals(item.c())) {
                                                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                                                        }
                                                    }
                                                }
                                            }
                                            f_2 flowParams = new f_2(null);
                                            flowParams.a = null;
                                            flowParams.d = null;
                                            flowParams.b = null;
                                            flowParams.c = null;
                                            flowParams.e = 0;
                                            flowParams.f = skuList;
                                            flowParams.g = false;
                                            flowProduct.setProductBillingFlowParams(flowParams);
                                            ++count;
                                        }
                                    }
                                    // The manager is ready only when the number of matched SKUs
                                    // equals the product count. For example, with 3 products and 2
                                    // matches it stays false. A failed query also leaves it false.
                                    if (count == AppUtils.INSTANCE.getProducts().size()) {
                                        BillingManager.this.mIsServiceConnected = true;
                                    }
                                }
                            }
                        }
                    };
                    f.b.a.a.d clientImpl = (f.b.a.a.d) client;
                    g result;
                    // Here the listener gets the result with a null list, and it skips that list.
                    if (!clientImpl.a()) {
                        result = u.l;
                    } else if (TextUtils.isEmpty("inapp")) {
                        zzb.zzb("BillingClient", "Please fix the input params. SKU type can't be empty.");
                        result = u.g_2;
                    } else {
                        // On a non-null return the listener is left to the submitted request. Only
                        // a null return falls through and reports e() directly.
                        if (clientImpl.c(new z(clientImpl, "inapp", productCodes, (String)null, skuDetailsListener), 30000L, new b0(skuDetailsListener)) != null) {
                            return;
                        }
                        result = clientImpl.e();
                    }
                    skuDetailsListener.a(result, null);
                }

            }

            @Override
            public void b() {
                BillingManager billingManager = BillingManager.this;
                // After a disconnect the manager stays not ready until a() runs again with code 0
                // and every product is matched.
                billingManager.mIsServiceConnected = false;
            }
        };

        // Connect to the billing service
        f.b.a.a.d clientImpl = (f.b.a.a.d) billingClient;
        g setupResult;
        // A connection that is already valid, still connecting (state 1) or closed (state 3) is
        // reported straight to the listener without binding again.
        if (clientImpl.a()) {
            zzb.zza("BillingClient", "Service connection is valid. No need to re-initialize.");
            setupResult = u.k;
        } else {
            int state = clientImpl.a;
            if (state == 1) {
                zzb.zzb("BillingClient", "Client is already in the process of connecting to billing service.");
                setupResult = u.d;
            } else if (state == 3) {
                zzb.zzb("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                setupResult = u.l;
            } else {
                // The state becomes 1 before binding, so a second call while connecting is
                // refused. It drops back to 0 below when no service could be bound.
                clientImpl.a = 1;
                x broadcastManager = clientImpl.d;
                y receiverHolder = broadcastManager.b;
                Context receiverContext = broadcastManager.a;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The flag keeps the purchases-updated receiver from being registered twice.
                if (!receiverHolder.b) {
                    receiverContext.registerReceiver(receiverHolder.c.b, filter);
                    receiverHolder.b = true;
                }
                zzb.zza("BillingClient", "Starting in-app billing setup.");
                clientImpl.g = clientImpl.new a(stateListener, null);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> services = clientImpl.e.getPackageManager().queryIntentServices(intent, 0);
                // Only the first resolved service is tried, and only if it comes from the
                // com.android.vending package.
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        String message;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent bindIntent = new Intent(intent);
                            bindIntent.setComponent(component);
                            bindIntent.putExtra("playBillingLibraryVersion", clientImpl.b);
                            if (clientImpl.e.bindService(bindIntent, clientImpl.g, 1)) {
                                zzb.zza("BillingClient", "Service was bonded successfully.");
                                // After a successful bind the constructor returns here, and
                                // stateListener is not invoked from this method.
                                return;
                            }
                            message = "Connection to Billing service is blocked.";
                        } else {
                            message = "The device doesn't have valid Play Store.";
                        }
                        zzb.zzb("BillingClient", message);
                    }
                }

                clientImpl.a = 0;
                zzb.zza("BillingClient", "Billing service unavailable on device.");
                setupResult = u.c;
            }
        }
        // This is reached only when no bind was started. Products load only if setupResult carries
        // code 0.
        stateListener.a(setupResult);
    }

    /**
     * The loader is hidden first, whatever the outcome. Code 6 shows the later_error_text popup,
     * and every other failure code does nothing more.
     */
    @Override
    public void a(g billingResult, List<Purchase> list) {
        this.callback.onLoader(false);
        int responseCode = billingResult.a;
        if (responseCode == 0 && list != null) {
            // Each purchase is acknowledged first. It is consumed only after the acknowledgement
            // returns code 0, and the server is told only after consumption returns code 0.
            for (Purchase purchase : list) {
                String purchaseToken = purchase.a();
                // A missing token throws out of this callback, so the remaining purchases in the
                // list are not processed.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                f.b.a.a.a acknowledgeParams = new f.b.a.a.a(null);
                acknowledgeParams.a = purchaseToken;
                f.b.a.a.c client = this.billingClient;
                f.b.a.a.b acknowledgeListener = new f.b.a.a.b() {
                    @Override
                    public final void a(g billingResult3) {
                        if (billingResult3.a == 0) {
                            // The token is read from the purchase again rather than reused, so it
                            // is checked again here.
                            String token = purchase.a();
                            if (token == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            h_2 consumeParams = new h_2(null);
                            consumeParams.a = token;
                            f.b.a.a.c consumeClient = BillingManager.this.billingClient;
                            f.b.a.a.i_2 consumeListener = new f.b.a.a.i_2() {
                                @Override
                                public final void a(g billingResult4, String purchaseToken) {
                                    if (billingResult4.a == 0) {
                                        BillingManager manager = BillingManager.this;
                                        // The flag is cleared before the request. In a batch of
                                        // several purchases, only the first one consumed is
                                        // posted; the rest are consumed without a server call.
                                        if (manager.purchasePending) {
                                            manager.purchasePending = false;
                                            manager.callback.onLoader(true);
                                            // TreeMap keeps the keys sorted, so "product" always
                                            // comes before "purchase_token".
                                            TreeMap<String, Object> params = new TreeMap<>();
                                            params.put("product", AppUtils.INSTANCE.getProducts().get(manager.productIndex).getProductId());
                                            params.put("purchase_token", purchaseToken);
                                            new ApiRequest(params, new PurchaseResultHandler(manager)).execute(new String[]{"AppStore/setPurchase"});
                                        }
                                    }
                                }
                            };
                            f.b.a.a.d consumeClientImpl = (f.b.a.a.d) consumeClient;
                            g consumeResult;
                            if (!consumeClientImpl.a()) {
                                consumeResult = u.l;
                            } else {
                                if (consumeClientImpl.c(new e0(consumeClientImpl, consumeParams, consumeListener), 30000L, new d0(consumeListener, consumeParams)) != null) {
                                    return;
                                }
                                consumeResult = consumeClientImpl.e();
                            }
                            consumeListener.a(consumeResult, consumeParams.a);
                        }
                    }
                };
                f.b.a.a.d clientImpl = (f.b.a.a.d) client;
                g acknowledgeResult;
                if (!clientImpl.a()) {
                    acknowledgeResult = u.l;
                } else if (TextUtils.isEmpty(acknowledgeParams.a)) {
                    zzb.zzb("BillingClient", "Please provide a valid purchase token.");
                    acknowledgeResult = u.i;
                } else if (!clientImpl.k) {
                    acknowledgeResult = u.b;
                } else {
                    if (clientImpl.c(new f0(clientImpl, acknowledgeParams, acknowledgeListener), 30000L, new j0(acknowledgeListener)) != null) {
                        // The request was submitted, so the loop moves to the next purchase and
                        // leaves this listener to the request.
                        continue;
                    }
                    acknowledgeResult = clientImpl.e();
                }
                acknowledgeListener.a(acknowledgeResult);
            }
        } else if (responseCode == 6) {
            AppCallback appCallback = this.callback;
            String message = this.mContext.getString(R.string.later_error_text);
            appCallback.onPopupMessage(false, message);
        }

    }
}
