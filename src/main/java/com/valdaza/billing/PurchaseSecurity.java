package com.valdaza.billing;

import android.util.Log;

import com.torverel.billing.security.PurchaseSignatureVerifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the Market's signed purchase data before anything is recorded.
 */
final class PurchaseSecurity {

    /** The app's licence key (base64 X.509). None ships, so no purchase data verifies. */
    private static final String LICENSE_KEY = "";
    private static final SecureRandom random = new SecureRandom();
    /** Nonces sent with requests and not yet answered; each is good for one answer. */
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    static synchronized long generateNonce() {
        long nonce = random.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    /**
     * The orders in signedData, or null when the signature does not verify with the licence key
     * (unsigned data included), the nonce is not one of ours, or the data can't be read.
     */
    static synchronized ArrayList<PurchaseData> verifyPurchase(String signedData, String signature) {
        try {
            if (!PurchaseSignatureVerifier.verifyPurchase(LICENSE_KEY, signedData, signature)) {
                Log.w("BillingService", "signature does not match data.");
                return null;
            }
            JSONObject json = new JSONObject(signedData);
            if (!knownNonces.remove(json.optLong("nonce"))) {
                Log.w("BillingService", "nonce not found: " + json.optLong("nonce"));
                return null;
            }
            ArrayList<PurchaseData> purchases = new ArrayList<PurchaseData>();
            JSONArray orders = json.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                PurchaseData data = new PurchaseData();
                data.purchaseState = order.getInt("purchaseState");
                data.notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
                data.productId = order.getString("productId");
                data.purchaseTime = order.getLong("purchaseTime");
                data.developerPayload = order.has("developerPayload") ? order.getString("developerPayload") : null;
                purchases.add(data);
            }
            return purchases;
        } catch (IOException | JSONException e) {
            Log.e("BillingService", "unreadable purchase data: " + e);
            return null;
        }
    }
}
