/*
 * Exercises the app manager's preference screen against a live hub activity. Changing the list
 * style or transition in AppManagerPreferences must show at once in the hub's app list, the task
 * list options and the pager, and the chosen tap action decides what a click on the live list
 * does. click finds a preference's row and clicks it, and listIn finds the ListView inside a
 * dialog, so tests drive pickers the way a user would. Other tests cover a paid check-box option
 * that enables PackageReceiver only once paid, and account and folder pickers that save only a
 * changed choice.
 */
package com.valdaza.apps.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.activities.AppInfoActivity;
import com.valdaza.apps.app.manager.activities.AppManagerActivity;
import com.valdaza.apps.app.manager.activities.AppManagerPreferences;
import com.valdaza.apps.app.manager.activities.CloudBackupPreferences;
import com.valdaza.apps.app.manager.receivers.PackageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.dialog.AlertDialog;
import lib.apps.common.billing.purchases.PurchaseHandler;
import lib.apps.common.tasks.manager.views.TaskList;
import lib.apps.core.app.manager.controllers.AppList;
import lib.core.apps.manager.ui.pages.PageFragments;
import shared.apps.common.app.manager.options.AppListOptions;

/** The app manager's settings: list style and transition, the paid options, the pickers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the rows, then clicks the row whose adapter item is that exact Preference instance,
     * compared by identity; an unknown key fails with the key as the message.
     */
    static void click(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        shadowOf(list).populateItems();
        Preference pref = activity.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                // No row view is passed, only the position and the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    /**
     * Depth-first search returning the first ListView in the view tree, or null if there is none.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theListStyleAndTransitionChangeTheLiveHub() throws Exception {
        AppManagerActivity hub = Robolectric.setupActivity(AppManagerActivity.class);
        // Waits until the app list fragment belongs to this hub and has loaded both installed
        // apps; a fragment left from another activity would have a different context.
        Device.waitFor(() -> PageFragments.getAppListFragment() != null && PageFragments.getAppListFragment().getContext() == hub
                && PageFragments.getAppListFragment().getApps().size() >= 2);
        AppList apps = AppList.findByName("main_app_list");
        // The list registered by name is the page's fragment itself, so options set on it reach
        // the visible list.
        assertTrue(apps == PageFragments.getAppListFragment());
        ListView list = (ListView) apps.getView().findViewById(R.id.app_list);
        shadowOf(list).populateItems();
        // With the default style the detail line is visible; the same row is checked again after
        // the style change.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.am_app_detail).getVisibility());

        AppManagerPreferences prefs = Robolectric.setupActivity(AppManagerPreferences.class);
        click(prefs, "app_list_style");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Row 0 of the style dialog picks the simple list, saved as style 0, and the dialog closes
        // on its own.
        shadowOf(listIn(dialog.getWindow().getDecorView())).performItemClick(0);
        assertFalse(dialog.isShowing());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("app_list_style", -1));
        assertEquals(AppListOptions.Layout.Simple_List, apps.getOptions().layout);
        shadowOf(list).populateItems();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.am_app_detail).getVisibility());
        // The same style change also turns details off in the task list.
        assertFalse(TaskList.getInstance().getOptions().showDetails);

        ((ListPreference) prefs.findPreference("app_list_transition_effect")).setValue("CubeIn");
        JazzyViewPager pager = (JazzyViewPager) hub.findViewById(R.id.pager);
        assertEquals(JazzyViewPager.TransitionEffect.CubeIn, pager.getTransitionEffect());

        click(prefs, "cloud_backup_settings");
        assertEquals(CloudBackupPreferences.class.getName(),
                shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the tap action chooser, picks a row and confirms with the positive button.
     */
    private static void pickTapAction(AppManagerPreferences prefs, int row) {
        click(prefs, "app_item_click_action");
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(listIn(choice.getWindow().getDecorView())).performItemClick(row);
        choice.getPositiveButton().performClick();
    }

    @Test
    public void aTapAndALongPressRunTheActionsChosenForTheLiveList() throws Exception {
        AppManagerActivity hub = Robolectric.setupActivity(AppManagerActivity.class);
        // Takes any activity the hub started at launch, so the next check sees only the start
        // caused by the long press.
        shadowOf(hub).getNextStartedActivity();
        Device.waitFor(() -> PageFragments.getAppListFragment() != null && PageFragments.getAppListFragment().getContext() == hub
                && PageFragments.getAppListFragment().getApps().size() >= 2);
        ListView list = (ListView) PageFragments.getAppListFragment().getView().findViewById(R.id.app_list);
        // by default a long press opens the details page
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(AppInfoActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        AppManagerPreferences prefs = Robolectric.setupActivity(AppManagerPreferences.class);
        // Row 1 opens the details page, row 2 checks the item instead of starting anything, and
        // row 0 shows the actions dialog, as the steps below show.
        pickTapAction(prefs, 1);
        assertEquals("app_details_page", PreferenceManager.getDefaultSharedPreferences(app).getString("app_item_click_action", null));
        list.performItemClick(null, 0, 0);
        assertEquals(AppInfoActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        pickTapAction(prefs, 2);
        list.performItemClick(null, 0, 0);
        assertTrue(PageFragments.getAppListFragment().hasCheckedItems());
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
        pickTapAction(prefs, 0);
        list.performItemClick(null, 0, 0);
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(actions.isShowing());
        assertEquals("Backup", actions.getItems().get(0).text);
    }

    @Test
    public void backupOnInstallIsRefusedUnpaidAndTurnsTheReceiverOnWhenPaid() {
        AppManagerPreferences prefs = Robolectric.setupActivity(AppManagerPreferences.class);
        ComponentName receiver = new ComponentName(app, PackageReceiver.class);
        click(prefs, "backup_on_install");
        // Unpaid, the click is undone: the box stays unchecked, false is stored, a premium toast
        // shows, and the receiver is not enabled.
        assertFalse(((CheckBoxPreference) prefs.findPreference("backup_on_install")).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("backup_on_install", true));
        assertEquals(app.getString(R.string.am_premium_feature), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getPackageManager().getComponentEnabledSetting(receiver) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        // With the gold plan, turning on delete-on-uninstall is enough to enable the same
        // receiver.
        new PurchaseHandler(app).recordPurchase("rom_installer_gold_plan", true);
        click(prefs, "delete_on_uninstall");
        assertTrue(((CheckBoxPreference) prefs.findPreference("delete_on_uninstall")).isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void thePickersSaveOnlyANewChoice() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        // Only com.google accounts are offered, so of these two the picker shows one.
        shadowOf(accounts).addAccount(new Account("me@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("other", "com.example.mail"));
        AppManagerPreferences prefs = Robolectric.setupActivity(AppManagerPreferences.class);

        click(prefs, "market_account");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView accountList = listIn(dialog.getWindow().getDecorView());
        assertEquals(1, accountList.getCount());
        // Select stays disabled until a row is picked.
        assertFalse(dialog.getPositiveButton().isEnabled());
        shadowOf(accountList).performItemClick(0);
        assertTrue(dialog.getPositiveButton().isEnabled());
        dialog.getPositiveButton().performClick();
        assertEquals("me@example.com", PreferenceManager.getDefaultSharedPreferences(app).getString("market_account", null));
        // another account picked and then the saved one again leaves nothing to save
        shadowOf(accounts).addAccount(new Account("you@example.com", "com.google"));
        click(prefs, "market_account");
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView both = listIn(again.getWindow().getDecorView());
        shadowOf(both).performItemClick(1);
        // Picking the saved account again turns Select back off, since there would be no change to
        // save.
        shadowOf(both).performItemClick(0);
        assertFalse(again.getPositiveButton().isEnabled());
        again.dismiss();

        // The backup folder: a folders-only browser; Select stores the folder browsed to
        File backups = new File(PreferenceManager.getDefaultSharedPreferences(app).getString("backup_folder",
                new File(android.os.Environment.getExternalStorageDirectory(), "App_Backups").getPath()));
        File sub = new File(backups, "weekly");
        sub.mkdirs();
        new File(backups, "notes.apk").createNewFile();
        click(prefs, "backup_folder");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView files = listIn(picker.getWindow().getDecorView());
        // The picker shows one entry, the weekly folder; the apk file next to it is not listed.
        assertEquals(1, files.getCount());
        shadowOf(files).performItemClick(0);
        picker.getPositiveButton().performClick();
        assertEquals(sub.getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString("backup_folder", null));
        assertEquals(sub.getPath(), prefs.findPreference("backup_folder").getSummary().toString());
    }
}
