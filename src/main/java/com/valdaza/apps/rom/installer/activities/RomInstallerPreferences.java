/*
 * Settings activity on the BillingActivity base, so the plan dialog and "restore transactions" can
 * reach billing; it shows RomInstallerPreferencesFragment as the whole content, and Up closes the
 * screen through the base class.
 */
package com.valdaza.apps.rom.installer.activities;

import android.os.Build;
import android.os.Bundle;

import com.valdaza.apps.rom.installer.billing.BillingActivity;
import com.valdaza.apps.rom.installer.fragments.RomInstallerPreferencesFragment;

/**
 * The settings screen: hosts RomInstallerPreferencesFragment.
 */
public class RomInstallerPreferences extends BillingActivity {

    /** The device's ROM (firmware) version, shown by the rom_version item. */
    public static String getVersionLabel() {
        return Build.DISPLAY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start: after a recreation the fragment manager restores the fragment
        // itself, and replacing it again would build a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new RomInstallerPreferencesFragment()).commit();
        }
    }
}
