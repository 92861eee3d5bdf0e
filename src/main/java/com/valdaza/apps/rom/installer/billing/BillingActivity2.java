package com.valdaza.apps.rom.installer.billing;

/**
 * Billing base of the help and welcome screens: the same glue as BillingActivity, so their
 * "Plans" item can open the upgrade dialog.
 */
public abstract class BillingActivity2 extends BillingActivity {
}
