package com.valdaza.apps.rom.installer.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.torverel.billing.BillingManager;
import com.torverel.billing.ProductDetailsUtils;
import com.valdaza.apps.rom.installer.upgrade.PlanView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing for one activity, built on BillingManager: connects, queries the purchases (only those
 * whose signature checks out against the licence key) and the plan products' prices, and launches
 * the purchase flow. Results go to the BillingListener.
 */
public class BillingHelper implements PurchaseManager, BillingManager.Listener {

    private static final String TAG = "BillingHelper";

    /**
     * The app's base64 RSA public key from the Play Console. The tree has none, so every purchase
     * fails the signature check and is dropped, and the plan stays Free.
     */
    private static final String LICENSE_KEY = "";

    public interface BillingListener {

        /**
         * The billing service is unavailable.
         */
        void onBillingDisconnected();

        /**
         * Billing setup finished with OK.
         */
        void onBillingConnected();

        /**
         * The first purchase query has answered.
         */
        void onBillingReady(boolean success);

        /**
         * Verified, purchased (not pending) purchases.
         *
         * @param restored true for purchases found by a query (restore), false for purchases that
         *                 come straight from the purchase flow
         */
        void onPurchasesUpdated(@NonNull List<Purchase> purchases, boolean restored);

        /**
         * A query found at least one purchase; called after onPurchasesUpdated.
         */
        void onPurchaseRestored();

        /**
         * Price and id of one plan product, once per product each time the products are loaded.
         */
        void onSkuDetailsLoaded(@NonNull SkuDetails skuDetails);
    }

    private final Activity activity;
    private final BillingListener listener;
    private final Map<String, ProductDetails> productDetails = new HashMap<>();
    private BillingManager billingManager;
    private boolean autoConsume;
    private boolean disconnected;
    private boolean ready;
    @Nullable private List<String> purchasedSkus;

    public BillingHelper(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Starts billing. A good setup queries the purchases at once.
     *
     * @param autoConsume whether every purchase found is consumed right after it is reported
     */
    public void connect(boolean autoConsume) {
        this.autoConsume = autoConsume;
        disconnected = false;
        // BillingManager sets up in its constructor, and its callbacks may come before this
        // assignment, so they must not use billingManager.
        billingManager = new BillingManager(activity, LICENSE_KEY, this);
        billingManager.queryProductDetailsAsync(BillingClient.ProductType.INAPP, PlanView.getPlanKeys(),
                (billingResult, list) -> onProductDetailsLoaded(billingResult, list));
    }

    public void disconnect() {
        disconnected = true;
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }

    /**
     * Queries the purchases again; does nothing until billing setup has finished with OK.
     */
    public void queryPurchases() {
        if (billingManager != null) {
            billingManager.retryQueryPurchases();
        }
    }

    /**
     * Same as {@link #queryPurchases()}: the result replaces the purchased SKU list.
     */
    public void refreshPurchases() {
        queryPurchases();
    }

    /**
     * @return the SKUs of the verified purchases, or null before the first query has answered
     */
    @Nullable
    public List<String> getPurchasedSkus() {
        return purchasedSkus;
    }

    /**
     * Consumes the purchase through a client of its own (BillingManager has no consume), then
     * queries the purchases again.
     */
    public void consumePurchase(String purchaseToken) {
        final BillingClient client = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> { })
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Consume setup failed: " + billingResult.getResponseCode());
                    return;
                }
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                client.consumeAsync(params, (result, token) -> {
                    client.endConnection();
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryPurchases();
                    } else {
                        Log.w(TAG, "Consume failed: " + result.getResponseCode());
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public String getPrice(String sku) {
        ProductDetails details = sku != null ? productDetails.get(sku) : null;
        return details != null ? ProductDetailsUtils.formatPrice(details) : null;
    }

    @Override
    public void purchase(String sku) {
        // BillingManager ignores a product whose details were never loaded.
        if (sku != null && billingManager != null) {
            billingManager.launchPurchase(activity, sku);
        }
    }

    private void onProductDetailsLoaded(BillingResult billingResult, List<ProductDetails> list) {
        if (disconnected || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        for (ProductDetails details : list) {
            productDetails.put(details.getProductId(), details);
            try {
                JSONObject json = new JSONObject()
                        .put("productId", details.getProductId())
                        .put("type", details.getProductType())
                        .put("price", ProductDetailsUtils.formatPrice(details));
                listener.onSkuDetailsLoaded(new SkuDetails(json.toString()));
            } catch (JSONException e) {
                Log.w(TAG, "Bad product details " + details.getProductId(), e);
            }
        }
    }

    @Override
    public void onSetupSuccess() {
        if (!disconnected) {
            listener.onBillingConnected();
        }
    }

    /**
     * BillingManager's flag is true for purchase-flow results and false for query results. The
     * listener's flag means "found by a query" (restore transactions), which is when the
     * activities record a purchase, so it is passed on inverted. A purchase from the flow is
     * recorded by the query that follows when the activity resumes.
     */
    @Override
    public void onPurchasesRestored(@NonNull List<? extends Purchase> purchases, boolean restored) {
        if (disconnected) {
            return;
        }
        boolean fromQuery = !restored;
        // A pending purchase is not paid yet.
        List<Purchase> purchased = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchased.add(purchase);
            }
        }

        // A query result replaces the list; a purchase-flow result adds to it.
        List<String> skus = new ArrayList<>();
        if (!fromQuery && purchasedSkus != null) {
            skus.addAll(purchasedSkus);
        }
        for (Purchase purchase : purchased) {
            skus.addAll(purchase.getSkus());
        }
        purchasedSkus = skus;

        listener.onPurchasesUpdated(new ArrayList<>(purchased), fromQuery);
        if (fromQuery && !purchased.isEmpty()) {
            listener.onPurchaseRestored();
        }
        if (fromQuery && !ready) {
            ready = true;
            listener.onBillingReady(true);
        }
        if (autoConsume) {
            for (Purchase purchase : purchased) {
                consumePurchase(purchase.getPurchaseToken());
            }
        }
    }

    @Override
    public void onServiceUnavailable() {
        if (!disconnected) {
            listener.onBillingDisconnected();
        }
    }

    @Override
    public void onError(int code) {
        Log.w(TAG, "Billing error " + code);
    }
}
