package lib.apps.common.billing.purchases;

import android.content.Context;

import app.prefs.SharedPrefs;

/**
 * Records purchases in the default preferences: one boolean per SKU, keyed by the SKU, which
 * PlanView.resolvePlan reads.
 */
public class PurchaseHandler extends SharedPrefs {

    public PurchaseHandler(Context context) {
        super(context);
    }

    public void recordPurchase(String sku, boolean purchased) {
        putBoolean(sku, purchased);
    }
}
