/*
 * Opens AppManagerActivity and checks its tab indicator and the app list page reached through
 * PageFragments. It then taps an app for its actions dialog, runs the backup, and checks for the
 * backup tab that follows. The second test turns off the first-run tutorial and checks the side
 * menu. texts() is also used by the other UI tests in this package.
 */
package com.valdaza.apps.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.activities.AppManagerActivity;
import com.valdaza.apps.app.manager.activities.Tutorial;
import com.valdaza.apps.app.manager.service.AppActionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AlertDialog;
import lib.core.apps.manager.ui.pages.PageFragments;

/** The App Manager hub: its pages, the backups tab after the first backup, the tutorial, the menu. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerHubTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Collects TextView texts depth first in child order, flattening nested groups; views that are
     * neither are skipped. An empty group yields an empty list.
     */
    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) texts.add(((TextView) child).getText().toString());
            else if (child instanceof ViewGroup) texts.addAll(texts((ViewGroup) child));
        }
        return texts;
    }

    @Test
    public void listsTheAppsAndAddsTheBackupsTabAfterTheFirstBackup() throws Exception {
        AppManagerActivity hub = Robolectric.setupActivity(AppManagerActivity.class);
        // first run: the tutorial
        assertEquals(Tutorial.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        ViewGroup indicator = (ViewGroup) hub.findViewById(R.id.indicator);
        assertEquals(List.of("APPS", "TASKS"), texts(indicator));
        // Apps load in the background, so the test waits for the fragment and at least two apps
        // before reading rows.
        Device.waitFor(() -> PageFragments.getAppListFragment() != null && PageFragments.getAppListFragment().getApps().size() >= 2);
        ListView apps = (ListView) PageFragments.getAppListFragment().getView().findViewById(R.id.app_list);
        List<String> shown = texts(apps);
        assertTrue(shown.toString(), shown.contains("Notes") && shown.contains("Clock"));

        // a tap on Notes: its actions dialog (the default tap), then Backup
        int notes = shown.indexOf("Clock") < shown.indexOf("Notes") ? 1 : 0;
        // Notes is row 1 if Clock's text comes first, otherwise row 0; the compare uses text
        // order, which follows row order.
        apps.performItemClick(apps.getChildAt(notes), notes, notes);
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Backup", actions.getItems().get(0).text);
        // Clicks the first item of the list inside the dialog's window, which is Backup.
        shadowOf(SettingsTest.listIn(actions.getWindow().getDecorView())).performItemClick(0);
        Intent backup = shadowOf(app).getNextStartedService();
        assertEquals("com.example.apps.app.manager.service.ACTION_BACKUP_APPS", backup.getAction());
        // A recorded service start is not run by itself, so the test runs the service with that
        // intent.
        Robolectric.buildService(AppActionService.class, backup).create().startCommand(0, 1);

        // The third tab appears only after the first backup exists.
        Device.waitFor(() -> texts(indicator).size() == 3);
        assertEquals("BACKUP & RESTORE", texts(indicator).get(2));
        Device.waitFor(() -> PageFragments.getBackupListFragment() != null
                && PageFragments.getBackupListFragment().getApps().size() == 1);
        assertEquals("com.example.notes", PageFragments.getBackupListFragment().getApps().get(0).packageName);
    }

    @Test
    public void theLeftMenuOpensTheToolsAndTheTutorialShowsOnce() throws Exception {
        // With am_first_time false, no tutorial starts, so the next started activity is the one
        // the menu opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("am_first_time", false).commit();
        AppManagerActivity hub = Robolectric.setupActivity(AppManagerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) hub.findViewById(R.id.am_menu_list);
        assertNotNull(menu);
        assertEquals(5, menu.getCount());
        // Row 1 of the five-row menu opens the APK installer.
        menu.performItemClick(null, 1, 1);
        assertEquals("com.valdaza.apps.app.manager.activities.ApkInstallerActivity",
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Null shows the installer was the only activity started.
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }
}
