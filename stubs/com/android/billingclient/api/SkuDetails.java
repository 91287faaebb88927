// Stand-in for the Play billing client's SkuDetails: the store service cannot be had here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it, read from its JSON.
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.parsedJson = new JSONObject(originalJson);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    public String getPrice() {
        return parsedJson.optString("price");
    }

    public String getPackageName() {
        return parsedJson.optString("packageName");
    }

    public String getSkuDetailsToken() {
        return parsedJson.optString("skuDetailsToken");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
