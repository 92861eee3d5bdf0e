/*
 * Hosts a sliding drawer behind the content. onCreate sets both layouts and, on a fresh start,
 * puts NavigationFragment in the menu frame. refreshNavigation slides back to the content and lets
 * the current content fragment refresh if it is Refreshable. The options menu handles Home, reboot
 * items, settings and help. getPurchaseManager exposes the billing object of
 * BillingSlidingFragmentActivity.
 */
package com.valdaza.apps.rom.installer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.billing.BillingSlidingFragmentActivity;
import com.valdaza.apps.rom.installer.billing.PurchaseManager;
import com.valdaza.apps.rom.installer.billing.PurchaseManagerProvider;
import com.valdaza.apps.rom.installer.fragments.NavigationFragment;
import com.valdaza.apps.rom.installer.fragments.Refreshable;
import com.valdaza.apps.rom.installer.util.RomUtils;
import com.valdaza.apps.rom.installer.util.SdkInitializer;

import shell.RebootCommands;

/**
 * The main screen: the drawer (NavigationFragment) lists the tabs, the content frame shows the
 * picked one. Home toggles the drawer; the menu reboots the device, opens settings and help.
 */
public class RomInstallerActivity extends BillingSlidingFragmentActivity implements PurchaseManagerProvider {

    public static boolean drawerOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rom_installer_activity);
        setBehindContentView(R.layout.menu_frame);
        // Only on a fresh start: after recreation the fragment manager restores the navigation
        // fragment itself, so it is not replaced with a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, new NavigationFragment()).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SdkInitializer.requestConsent(null);
    }

    /** Closes the drawer on the current tab, with sliding and the title back as the drawer left them. */
    public void refreshNavigation() {
        getSlidingMenu().setSlidingEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        showContent();
        // Refreshes the fragment now in the content frame if it implements Refreshable; other
        // fragments are left as they are.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (current instanceof Refreshable) {
            ((Refreshable) current).refresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rom_installer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home opens or closes the drawer rather than navigating up.
            toggle();
            return true;
        }
        // Maps the item id to a reboot type; null means the item is not a reboot entry, and the
        // checks below go on.
        RebootCommands.RebootType rebootType = RomUtils.getRebootType(item.getItemId());
        if (rebootType != null) {
            RebootCommands.execute(rebootType);
            return true;
        }
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, RomInstallerPreferences.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_help) {
            startActivity(new Intent(this, RomInstallerHelp.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public PurchaseManager getPurchaseManager() {
        // The billing object from BillingSlidingFragmentActivity serves as this screen's
        // PurchaseManager.
        return getBilling();
    }
}
