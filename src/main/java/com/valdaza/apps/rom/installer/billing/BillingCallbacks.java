package com.valdaza.apps.rom.installer.billing;

/**
 * Implemented by the billing base activities: gives access to the BillingHelper they own.
 */
public interface BillingCallbacks {

    /**
     * @return the activity's BillingHelper; null before onCreate
     */
    BillingHelper getBilling();
}
