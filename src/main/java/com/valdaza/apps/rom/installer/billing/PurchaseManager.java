package com.valdaza.apps.rom.installer.billing;

/**
 * What the upgrade dialog needs from billing: prices to show and a way to buy.
 */
public interface PurchaseManager {

    /**
     * @param sku the product id; may be null
     * @return the store's formatted price, or null when the sku is null or its price is unknown
     */
    String getPrice(String sku);

    /**
     * Starts the store's purchase flow for the sku. Does nothing for a null or unknown sku.
     */
    void purchase(String sku);
}
