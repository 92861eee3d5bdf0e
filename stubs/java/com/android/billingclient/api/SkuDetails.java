// Stand-in for Google Play Billing Library (com.android.billingclient.api), written from the
// project's calls (com.torverel.billing.BillingManager, ProductDetailsUtils and the Billing*
// activities through BillingHelper). The real library is not served by Maven Central.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product details in the older SKU form, built from JSON ("productId", "type", "price").
 */
public class SkuDetails {

    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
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

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
