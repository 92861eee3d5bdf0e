/*
 * Exercises the app manager's separate screens. These are the app list, a test grid with its store
 * page, the APK installer scanning external storage, the freezer, the action history, and the
 * backup screen's export-all item. Background work is awaited with Device.waitFor, and root
 * commands are checked through Device.log. Services started by a screen are run by hand from the
 * recorded intent.
 */
package com.valdaza.apps.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.activities.ApkInstallerActivity;
import com.valdaza.apps.app.manager.activities.AppActionsHistoryActivity;
import com.valdaza.apps.app.manager.activities.AppFreezerActivity;
import com.valdaza.apps.app.manager.activities.AppListActivity;
import com.valdaza.apps.app.manager.activities.MarketDetailsActivity;
import com.valdaza.apps.app.manager.activities.TestAppDetailsActivity;
import com.valdaza.apps.app.manager.backup.BackupActivity;
import com.valdaza.apps.app.manager.service.AppActionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.List;

import app.prefs.SharedPrefs;
import lib.apps.core.app.manager.hidden.HiddenPackages;

/** The app manager's lists and tools. */
@RunWith(RobolectricTestRunner.class)
public class AppToolsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appListLoadsTheAppsButHidesItsOwn() throws Exception {
        AppListActivity activity = Robolectric.setupActivity(AppListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.app_list);
        Device.waitFor(() -> list.getAdapter().getCount() == 2);
        // Each row gives three texts: label, "package  version" with two spaces, and an empty one.
        // Clock is expected before Notes, and the app's own package is not listed.
        assertEquals(List.of("Clock", "com.example.clock  3.0", "", "Notes", "com.example.notes  1.2", ""), AppManagerHubTest.texts(list));
        // Its own package is expected in the hidden list, which is how the list leaves it out.
        assertTrue(HiddenPackages.get(new SharedPrefs(app)).contains(app.getPackageName()));
    }

    @Test
    public void testGridOpensDetailsAndLongPressOpensTheMarketPage() throws Exception {
        TestAppDetailsActivity grid = Robolectric.setupActivity(TestAppDetailsActivity.class);
        // The grid is taken as the first child of the content view.
        GridView view = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        Device.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 3);
        // The handlers are called directly with a null view; only the position, 0, matters here.
        grid.onItemClick(view, null, 0, 0);
        Intent details = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.valdaza.apps.app.manager.activities.AppInfoActivity", details.getComponent().getClassName());
        grid.onItemLongClick(view, null, 0, 0);
        Intent market = shadowOf(grid).getNextStartedActivity();
        assertEquals(MarketDetailsActivity.class.getName(), market.getComponent().getClassName());
        // Both screens are opened for the same package, taken from package_name.
        assertEquals(details.getStringExtra("package_name"), market.getStringExtra("package_name"));

        MarketDetailsActivity page = Robolectric.buildActivity(MarketDetailsActivity.class, market).setup().get();
        // The store page loads the details URL for the package, and the shadow records it without
        // any network access.
        assertEquals("https://play.google.com/store/apps/details?id=" + market.getStringExtra("package_name"),
                shadowOf((WebView) page.findViewById(R.id.market_web)).getLastLoadedUrl());
    }

    @Test
    public void apkInstallerFindsApksOnTheStorageAndInstallsTheChecked() throws Exception {
        // The APK is placed under Download on external storage, where the installer is expected to
        // find exactly one.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/paint.apk");
        apk.getParentFile().mkdirs();
        Device.makeApk(apk, "com.example.paint", "Paint", "0.9");
        ApkInstallerActivity installer = Robolectric.setupActivity(ApkInstallerActivity.class);
        ListView list = (ListView) installer.findViewById(R.id.app_list);
        Device.waitFor(() -> list.getAdapter().getCount() == 1);
        // A long press checks the row, and menu item 1 installs the checked files; pm's -r flag
        // replaces an existing install.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        installer.onOptionsItemSelected(new RoboMenuItem(1));
        Device.waitFor(() -> Device.log().contains("pm install -r " + apk.getPath()));
    }

    @Test
    public void freezerFreezesThePackageAndTheHistoryShowsIt() throws Exception {
        Activity freezer = Robolectric.buildActivity(AppFreezerActivity.class,
                new Intent(app, AppFreezerActivity.class).putExtra("package_name", "com.example.clock")).setup().get();
        // The title is the package's label and the subtitle its name.
        assertEquals("Clock", freezer.getActionBar().getTitle());
        assertEquals("com.example.clock", freezer.getActionBar().getSubtitle());
        Button freeze = (Button) freezer.findViewById(R.id.am_freezer_button);
        assertEquals("Freeze", freeze.getText().toString());
        freeze.performClick();
        Robolectric.buildService(AppActionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // equals rather than contains: the freeze must log exactly one command.
        Device.waitFor(() -> Device.log().equals("pm disable com.example.clock\n"));

        AppActionsHistoryActivity history = Robolectric.setupActivity(AppActionsHistoryActivity.class);
        List<String> lines = AppManagerHubTest.texts((ViewGroup) history.findViewById(R.id.activity_container));
        assertEquals(1, lines.size());
        // The history shows a single entry, an action name and app label followed by more text in
        // parentheses.
        assertTrue(lines.get(0), lines.get(0).startsWith("Freeze: Clock ("));
    }

    @Test
    public void exportEverythingBacksUpEveryApp() throws Exception {
        BackupActivity backup = Robolectric.setupActivity(BackupActivity.class);
        // Menu.FIRST, which is 1, picks export all.
        backup.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
        File dir = new File(Environment.getExternalStorageDirectory(), "App_Backups");
        // Both APKs are expected in App_Backups, and Clock's data archive in its data folder.
        Device.waitFor(() -> new File(dir, "com.example.notes.apk").exists() && new File(dir, "com.example.clock.apk").exists()
                && new File(dir, "data/com.example.clock.tar.gz").exists());
    }
}
