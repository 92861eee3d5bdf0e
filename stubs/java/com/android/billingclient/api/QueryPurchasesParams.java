// Stand-in for Google Play Billing Library (com.android.billingclient.api), written from the
// project's calls (com.torverel.billing.BillingManager, ProductDetailsUtils and the Billing*
// activities through BillingHelper). The real library is not served by Maven Central.
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    private final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    /** One of {@link BillingClient.ProductType}. */
    public String getProductType() {
        return productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}
