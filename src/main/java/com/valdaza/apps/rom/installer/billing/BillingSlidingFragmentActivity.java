/*
 * Sliding-menu fragment activity carrying the same billing lifecycle as the other billing bases:
 * one BillingHelper is created and connected in onCreate, queried for purchases on each resume,
 * and disconnected at destroy. Restored purchases are sorted newest first, and the first SKU of
 * the newest is recorded with PurchaseHandler, with a thank-you dialog when it is the donation
 * SKU. Every touch event is also reported to DetectTouchUtils before normal dispatch. Subclasses
 * override the empty listener hooks, or shouldAutoConsume, to change behavior.
 */
package com.valdaza.apps.rom.installer.billing;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import lib.apps.common.billing.purchases.PurchaseHandler;
import app.dialog.AlertDialog;
import lib.ui.res.StringRes;

import java.util.Collections;
import java.util.List;

public abstract class BillingSlidingFragmentActivity extends SlidingFragmentActivity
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
        // New purchases are left to subclasses; only a non-empty restored list is handled here.
        if (!restored || purchases.isEmpty()) return;

        // Sort purchases in descending order from purchase time to get the latest purchase
        Collections.sort(purchases, (p1, p2) -> Long.compare(p2.getPurchaseTime(), p1.getPurchaseTime()));

        // With purchase times 100 and 250, the 250 purchase sorts to index 0 and its first SKU is
        // used.
        String sku = purchases.get(0).getSkus().get(0);

        if (sku.equals("rom_installer_donate")) {
            new AlertDialog.Builder(this)
                    .setTitle("Thank You!")
                    .setMessage("Thank you for your donation!\n\nEach donation supports future " +
                            "development and is greatly appreciated.")
                    .setPositiveButton(StringRes.ok, AlertDialog.dismissListener)
                    .show();
        }

        // This runs for any SKU, not only after the donation dialog.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // billing is assigned after super.onCreate, so it is still null during any code that
        // super.onCreate triggers.
        super.onCreate(savedInstanceState);
        billing = new BillingHelper(this, this);
        billing.connect(shouldAutoConsume());
    }

    @Override
    protected void onDestroy() {
        // The disconnect happens before the superclass destroy.
        billing.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        billing.queryPurchases();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is reported with the sliding menu package name and then dispatched normally;
        // the report does not change the returned result.
        DetectTouchUtils.activityOnTouch("com.jeremyfeinstein.slidingmenu", ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Consume the given purchase.
     *
     * @param purchaseToken of the purchase used to consume the purchase
     */
    public void consumePurchase(@NonNull String purchaseToken) {
        // Valid only after onCreate has created billing.
        billing.consumePurchase(purchaseToken);
    }
}
