/*
 * Base AppCompat activity that owns one BillingHelper for its lifetime: the helper is built and
 * connected in onCreate, asked for purchases on every onResume, and disconnected in onDestroy
 * before the superclass tears down. The helper reports back through the BillingListener methods,
 * and most of these are empty hooks for subclasses. When restored purchases arrive, the newest one
 * is picked by purchase time, a thank-you dialog is shown for the donation SKU, and the SKU is
 * recorded through PurchaseHandler.
 */
package com.valdaza.apps.rom.installer.billing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import lib.apps.common.billing.purchases.PurchaseHandler;
import app.dialog.AlertDialog;
import lib.ui.res.StringRes;

import java.util.Collections;
import java.util.List;

public abstract class BillingAppCompatActivity extends AppCompatActivity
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
        // Only restored purchases are acted on; fresh purchases and empty lists return here, and
        // the empty check also keeps get(0) below from failing.
        if (!restored || purchases.isEmpty()) return;

        // Sort purchases in descending order from purchase time to get the latest purchase
        Collections.sort(purchases, (p1, p2) -> Long.compare(p2.getPurchaseTime(), p1.getPurchaseTime()));

        // Only the first SKU of the newest purchase is used; with purchase times 100 and 250, for
        // example, the sort puts the 250 purchase first.
        String sku = purchases.get(0).getSkus().get(0);

        if (sku.equals("rom_installer_donate")) {
            new AlertDialog.Builder(this)
                    .setTitle("Thank You!")
                    .setMessage("Thank you for your donation!\n\nEach donation supports future " +
                            "development and is greatly appreciated.")
                    .setPositiveButton(StringRes.ok, AlertDialog.dismissListener)
                    .show();
        }

        // Runs for every restored SKU, not only for the donation one.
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
     * Consume the given purchase.
     *
     * @param purchaseToken of the purchase used to consume the purchase
     */
    public void consumePurchase(@NonNull String purchaseToken) {
        // billing is null until onCreate has run, so this can only be called after that point.
        billing.consumePurchase(purchaseToken);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billing = new BillingHelper(this, this);
        // shouldAutoConsume is read once, during super.onCreate of a subclass, so an override
        // cannot rely on fields the subclass sets after calling super.
        billing.connect(shouldAutoConsume());
    }

    @Override
    protected void onDestroy() {
        // The helper is disconnected while the activity is still alive, before super.onDestroy.
        billing.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate has connected the
        // helper.
        billing.queryPurchases();
    }
}
