// Stand-in for the Play billing client's BillingHelper (logging and the bundles the store
// answers with): the store service cannot be had here.
package com.android.billingclient.util;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;

import java.util.ArrayList;

public final class BillingHelper {

    /**
     * Logs every message, while the billing library's own helper first checks Log.isLoggable for
     * the tag and level.
     */
    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** The store's response code in the bundle: OK when absent, ERROR (6) when not a number. */
    public static int getResponseCodeFromBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            logVerbose(tag, "getResponseCodeFromBundle() got null response code, assuming OK");
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        logWarn(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    /** The store's debug message in the bundle, or "" when there is none. */
    public static String getDebugMessageFromBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return "";
        }
        Object message = bundle.get("DEBUG_MESSAGE");
        if (message == null) {
            logVerbose(tag, "getDebugMessageFromBundle() got null response code, assuming OK");
            return "";
        }
        if (message instanceof String) {
            return (String) message;
        }
        logWarn(tag, "Unexpected type for debug message: " + message.getClass().getName());
        return "";
    }

    /** The extra values a buy intent request carries for these flow params. */
    public static Bundle constructExtraParamsForLaunchBillingFlow(BillingFlowParams params, boolean apiV9Supported,
                                                                  boolean enablePendingPurchases, String clientVersion) {
        Bundle extraParams = new Bundle();
        extraParams.putString("playBillingLibraryVersion", clientVersion);
        if (params.prorationMode != 0) {
            extraParams.putInt("prorationMode", params.prorationMode);
        }
        if (params.accountId != null) {
            extraParams.putString("accountId", params.accountId);
        }
        if (params.profileId != null) {
            extraParams.putString("obfuscatedProfileId", params.profileId);
        }
        if (params.vrPurchaseFlow) {
            extraParams.putBoolean("vr", true);
        }
        if (params.oldSku != null) {
            ArrayList<String> skusToReplace = new ArrayList<>();
            skusToReplace.add(params.oldSku);
            extraParams.putStringArrayList("skusToReplace", skusToReplace);
        }
        if (params.oldSkuPurchaseToken != null) {
            extraParams.putString("oldSkuPurchaseToken", params.oldSkuPurchaseToken);
        }
        if (apiV9Supported && enablePendingPurchases) {
            extraParams.putBoolean("enablePendingPurchases", true);
        }
        return extraParams;
    }

    private BillingHelper() {
    }
}
