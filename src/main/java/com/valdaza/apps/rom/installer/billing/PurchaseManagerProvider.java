package com.valdaza.apps.rom.installer.billing;

/**
 * Implemented by an activity that can show the upgrade dialog.
 */
public interface PurchaseManagerProvider {

    PurchaseManager getPurchaseManager();
}
