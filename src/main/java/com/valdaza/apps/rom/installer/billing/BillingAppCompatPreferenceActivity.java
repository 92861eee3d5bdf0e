/*
 * Gives the AppCompat-styled preference activity the same billing wiring as the plain AppCompat
 * base: a BillingHelper is created and connected in onCreate, queried on each resume, and
 * disconnected on destroy. Purchase results come back through the BillingListener hooks. Only
 * restored purchases trigger work: the first SKU of the latest purchase gets a donation thank-you
 * dialog if it matches, and it is recorded with PurchaseHandler. Subclasses can also read and
 * refresh the helper's list of purchased SKUs.
 */
package com.valdaza.apps.rom.installer.billing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.valdaza.apps.rom.installer.activities.AppCompatPreferenceActivity;

import lib.apps.common.billing.purchases.PurchaseHandler;
import app.dialog.AlertDialog;
import lib.ui.res.StringRes;

import java.util.Collections;
import java.util.List;

public abstract class BillingAppCompatPreferenceActivity extends AppCompatPreferenceActivity
        implements BillingCallbacks, BillingHelper.BillingListener {

    private BillingHelper billing;

    @Override
    public BillingHelper getBilling() {
        return billing;
    }

    @Override
    public void onBillingDisconnected() {
    }

    @Override
    public void onBillingConnected() {
    }

    @Override
    public void onBillingReady(boolean success) {
    }

    @Override
    public void onPurchasesUpdated(@NonNull List<Purchase> purchases, boolean restored) {
        // Purchases that are not restored, and empty lists, are ignored; the empty check also
        // guards the get(0) call below.
        if (!restored || purchases.isEmpty()) return;

        // Sort purchases in descending order from purchase time to get the latest purchase
        Collections.sort(purchases, (p1, p2) -> Long.compare(p2.getPurchaseTime(), p1.getPurchaseTime()));

        // After the descending sort, index 0 is the purchase with the largest purchase time, and
        // only its first SKU is taken.
        String sku = purchases.get(0).getSkus().get(0);

        if (sku.equals("rom_installer_donate")) {
            new AlertDialog.Builder(this)
                    .setTitle("Thank You!")
                    .setMessage("Thank you for your donation!\n\nEach donation supports future " +
                            "development and is greatly appreciated.")
                    .setPositiveButton(StringRes.ok, AlertDialog.dismissListener)
                    .show();
        }

        // Recorded whether or not the SKU was the donation one.
        new PurchaseHandler(this).recordPurchase(sku, true);
    }

    @Override
    public void onPurchaseRestored() {

    }

    @Override
    public void onSkuDetailsLoaded(@NonNull SkuDetails skuDetails) {
    }

    /**
     * Override to set to true if all purchases should immediately be consumed
     *
     * @return whether all purchases should immediately be consumed
     */
    protected boolean shouldAutoConsume() {
        return false;
    }

    /**
     * Get the list of purchased skus
     *
     * @return list of purchased skus
     */
    @Nullable
    public List<String> getPurchases() {
        // May return null, as the annotation allows, so callers must check before iterating;
        // billing itself is also null before onCreate.
        return billing.getPurchasedSkus();
    }

    /**
     * Refresh the list of purchased skus
     */
    public void refreshPurchases() {
        // Asks the helper to reload the list that getPurchases returns.
        billing.refreshPurchases();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billing = new BillingHelper(this, this);
        // Called inside subclasses' super.onCreate, so an override of shouldAutoConsume sees only
        // state that exists before the subclass's own setup.
        billing.connect(shouldAutoConsume());
    }

    @Override
    protected void onDestroy() {
        // Disconnect comes first, while the activity is still alive.
        billing.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        billing.queryPurchases();
    }
}
