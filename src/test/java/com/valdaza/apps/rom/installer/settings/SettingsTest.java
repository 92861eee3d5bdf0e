/*
 * Robolectric tests of the preferences screen that call RomInstallerPreferencesFragment directly.
 * start creates the activity, idles the looper, and takes the fragment in android.R.id.content and
 * the default shared preferences. click runs onPreferenceClick for a key, idles, and returns the
 * latest dialog if it is an AlertDialog, otherwise null. clickRow clicks a row of the dialog's k
 * list and idles again, and tests that start StubServer clear its property in finally.
 */
package com.valdaza.apps.rom.installer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.preference.Preference;

import com.jrummyapps.rominstaller.R;
import com.torverel.ivorysdk.core.WebViewFragment;
import com.valdaza.apps.rom.installer.activities.PrivacyCenterActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerPreferences;
import com.valdaza.apps.rom.installer.fragments.RomInstallerPreferencesFragment;
import com.valdaza.apps.rom.installer.upgrade.PlanView;

import app.dialog.AlertDialog;
import server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private RomInstallerPreferences activity;
    private RomInstallerPreferencesFragment fragment;
    private SharedPreferences prefs;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(RomInstallerPreferences.class);
        idle();
        fragment = (RomInstallerPreferencesFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The returned dialog is simply the latest one, so it can be a dialog from an earlier click if
     * this key opens none.
     */
    private AlertDialog click(String key) {
        Preference preference = fragment.findPreference(key);
        assertTrue(fragment.onPreferenceClick(preference));
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog ? (AlertDialog) latest : null;
    }

    private static void clickRow(AlertDialog dialog, int row) {
        ListView list = dialog.findViewById(R.id.k);
        // The child view may be null when that row is not attached; the position is what selects
        // the item.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    @Test
    public void theSortChoiceIsSavedAtOnceAndCancelPutsItBack() {
        AlertDialog dialog = click("rom_list_sort_type");
        // The positive button stays disabled until a row is chosen.
        assertFalse(dialog.getPositiveButton().isEnabled());
        clickRow(dialog, 2);
        // Row 2 stores 4 at once, before any confirm; row 0 then stores -1.
        assertEquals(4, prefs.getInt("rom_list_sort_type", 1));
        assertTrue(dialog.getPositiveButton().isEnabled());
        clickRow(dialog, 0);
        assertEquals(-1, prefs.getInt("rom_list_sort_type", 1));
        dialog.findViewById(R.id.H).performClick();
        // H puts back the value held when the dialog opened: reading with a default of 0 and
        // getting 1 shows that 1 was written, not that the key is missing.
        assertEquals(1, prefs.getInt("rom_list_sort_type", 0));
    }

    @Test
    public void theDevicePickerListsTheServersDevicesAndSetsTheBuildDevice() throws Exception {
        StubServer.start();
        try {
            AlertDialog input = click("userdefined_build_device");
            clickRow(input, 0);
            AlertDialog list = null;
            // Waits, for up to 200 rounds of 50 ms, until the latest dialog is a new one whose
            // items have loaded.
            for (int i = 0; i < 200 && ((list = (AlertDialog) ShadowDialog.getLatestDialog()) == input || list.getItems() == null); i++) {
                Thread.sleep(50);
                idle();
            }
            // sorted by name; the device's own product (mako, from getprop) starts checked
            assertEquals("Google Nexus 4", list.getItems().get(0).text);
            assertTrue(list.getItems().get(0).checked);
            assertEquals("OnePlus One", list.getItems().get(2).text);
            // Confirming row 2 writes its code into the input field; the input's positive button
            // then saves it and sets the summary.
            clickRow(list, 2);
            list.getPositiveButton().performClick();
            assertEquals("bacon", input.getInputField().getText().toString());
            input.getPositiveButton().performClick();
            assertEquals("bacon", prefs.getString("userdefined_build_device", null));
            assertEquals("bacon", fragment.findPreference("userdefined_build_device").getSummary().toString());
        } finally {
            System.clearProperty(StubServer.PROPERTY);
        }
    }

    @Test
    public void pickingOtherRecoveryStoresItWithoutMarkingARecoveryPicked() {
        AlertDialog picker = click("current_recovery");
        // Row 3 is "other": it is stored, but picked_recovery stays unset and quick_backup_restore
        // is absent. A named recovery, row 1, sets both.
        clickRow(picker, 3);
        picker.getPositiveButton().performClick();
        assertEquals("other", prefs.getString("current_recovery", null));
        assertFalse(prefs.contains("picked_recovery"));
        assertNull(fragment.findPreference("quick_backup_restore"));

        picker = click("current_recovery");
        clickRow(picker, 1);
        picker.getPositiveButton().performClick();
        assertEquals("cwr", prefs.getString("current_recovery", null));
        assertTrue(prefs.getBoolean("picked_recovery", false));
        assertNotNull(fragment.findPreference("quick_backup_restore"));
    }

    @Test
    public void theUpgradeItemShowsThePlansAndAPurchaseLeavesTheFreePlan() {
        // The summary shows the free plan before any purchase.
        assertEquals("Free Version", fragment.findPreference("upgrade").getSummary().toString());
        AlertDialog plans = click("upgrade");
        assertNotNull(plans.findViewById(R.id.basic_plan_row));
        // Pressing basic_button and then restoring transactions still resolves to the Free plan,
        // with basic_plan false.
        plans.findViewById(R.id.basic_button).performClick();
        idle();
        click("restore_transactions");
        assertEquals(PlanView.PlanType.Free, PlanView.resolvePlan(activity));
        assertFalse(prefs.getBoolean("basic_plan", false));
    }

    @Test
    public void privacyItemsOpenThePolicyPageAndThePrivacyCenter() {
        click("privacy_policy");
        // The policy page is shown as a fragment tagged IvoryWebViewFragment, not as a new
        // activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("IvoryWebViewFragment") instanceof WebViewFragment);
        click("privacy_center");
        Intent center = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyCenterActivity.class.getName(), center.getComponent().getClassName());
    }

    @Test
    public void theDownloadFolderPickerSavesTheChosenFolder() {
        AlertDialog picker = click("rom_download_path");
        // Confirming without choosing a folder saves the external storage root with a trailing
        // slash to the preference, RomUtils.downloadsDir and the summary.
        picker.getPositiveButton().performClick();
        String path = shell.ExternalStorage.getRootDir() + "/";
        assertEquals(path, prefs.getString("rom_download_path", null));
        assertEquals(path, com.valdaza.apps.rom.installer.util.RomUtils.downloadsDir);
        assertEquals(path, fragment.findPreference("rom_download_path").getSummary().toString());
    }

    @Test
    public void contactUsOpensAnEmailChooserWithTheSupportAddress() throws Exception {
        click("contact_us");
        Intent chooser = null;
        // The chooser starts asynchronously, so it is polled up to 100 times at 50 ms intervals.
        for (int i = 0; i < 100 && (chooser = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // The email intent is nested inside the chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body reports "IAP: No" because no purchase has been made in this test.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IAP: No"));
    }
}
