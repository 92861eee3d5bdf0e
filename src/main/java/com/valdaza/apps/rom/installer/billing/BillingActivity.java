package com.valdaza.apps.rom.installer.billing;

import android.view.MenuItem;

import java.util.List;

/**
 * Billing base of the settings host: the plan dialog buys through it, "restore transactions"
 * queries the store again, and the support mail lists what was bought. Up closes the screen.
 */
public abstract class BillingActivity extends BillingAppCompatActivity implements PurchaseManagerProvider {

    @Override
    public PurchaseManager getPurchaseManager() {
        return getBilling();
    }

    /** Queries the store again; restored purchases are recorded by onPurchasesUpdated. */
    public void restoreTransactions() {
        getBilling().refreshPurchases();
    }

    /** @return the purchased SKUs, or null before the store has answered */
    public List<String> getSupportItems() {
        return getBilling().getPurchasedSkus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
