// Stand-in for Google Play Billing Library (com.android.billingclient.api), written from the
// project's calls (com.torverel.billing.BillingManager, ProductDetailsUtils and the Billing*
// activities through BillingHelper). The real library is not served by Maven Central.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * An in-memory store with no Play Store behind it. Setup answers OK. Queries answer from a static
 * store that is empty by default, so the app sees no purchases (unpaid) and no product details (no
 * prices). {@link #launchBillingFlow} never grants anything: it answers BILLING_UNAVAILABLE, as
 * on a device without the Play Store. Callbacks run synchronously on the calling thread.
 * <p>
 * Test hooks (only tests call them): {@link #addTestPurchase}, {@link #addTestProductDetails},
 * {@link #clearTestStore}.
 */
public class BillingClient {

    private static final List<Purchase> inappPurchases = new ArrayList<>();
    private static final List<Purchase> subsPurchases = new ArrayList<>();
    private static final List<ProductDetails> productDetails = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook: puts a purchase in the store; later purchase queries of that product type return
     * it. The app still checks the purchase's signature against its licence key.
     *
     * @param productType {@link ProductType#INAPP} or {@link ProductType#SUBS}
     */
    public static synchronized void addTestPurchase(String productType, Purchase purchase) {
        (ProductType.SUBS.equals(productType) ? subsPurchases : inappPurchases).add(purchase);
    }

    /** Test hook: puts product details (a price) in the store for later product queries. */
    public static synchronized void addTestProductDetails(ProductDetails details) {
        productDetails.add(details);
    }

    /** Test hook: empties the store again (no purchases, no product details). */
    public static synchronized void clearTestStore() {
        inappPurchases.clear();
        subsPurchases.clear();
        productDetails.clear();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
            return;
        }
        List<Purchase> found;
        synchronized (BillingClient.class) {
            found = new ArrayList<>(ProductType.SUBS.equals(params.getProductType()) ? subsPurchases : inappPurchases);
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (ProductDetails details : productDetails) {
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    if (details.getProductId().equals(product.getProductId())
                            && details.getProductType().equals(product.getProductType())) {
                        found.add(details);
                        break;
                    }
                }
            }
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * There is no Play Store to buy from: the answer is BILLING_UNAVAILABLE (SERVICE_DISCONNECTED
     * before setup), returned and also sent to the PurchasesUpdatedListener with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult billingResult = result(ready ? BillingResponseCode.BILLING_UNAVAILABLE
                : BillingResponseCode.SERVICE_DISCONNECTED);
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(billingResult, null);
        }
        return billingResult;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            code = findPurchase(params.getPurchaseToken(), false) ? BillingResponseCode.OK
                    : BillingResponseCode.ITEM_NOT_OWNED;
        }
        listener.onAcknowledgePurchaseResponse(result(code));
    }

    /** Removes the purchase with this token from the store. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            code = findPurchase(params.getPurchaseToken(), true) ? BillingResponseCode.OK
                    : BillingResponseCode.ITEM_NOT_OWNED;
        }
        listener.onConsumeResponse(result(code), params.getPurchaseToken());
    }

    private static synchronized boolean findPurchase(String purchaseToken, boolean remove) {
        for (List<Purchase> list : Arrays.asList(inappPurchases, subsPurchases)) {
            for (Iterator<Purchase> it = list.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(purchaseToken)) {
                    if (remove) {
                        it.remove();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
