/*
 * Opens AppInfoActivity three ways and reads its action bar, text views and the action list in
 * R.id.am_details_actions. It is opened by a package_name extra, by a VIEW intent with a file URI
 * to an APK, and with a package that isn't installed. setUp marks the details tutorial as already
 * shown so the content is visible; the last test clears that flag to walk through the tutorial.
 */
package com.valdaza.apps.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.activities.AppInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The app details page: an installed package, an APK file, "not found", and its actions menu. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showed_app_details_tutorial", true).commit();
    }

    private AppInfoActivity open(Intent intent) {
        // setup() drives the activity through create, start, resume and into view before it is
        // returned.
        return Robolectric.buildActivity(AppInfoActivity.class, intent).setup().get();
    }

    private static String text(AppInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> actions(AppInfoActivity activity) {
        // The shared collector flattens nested views, so labels inside row layouts count too.
        return AppManagerHubTest.texts((ViewGroup) activity.findViewById(R.id.am_details_actions));
    }

    @Test
    public void showsAnInstalledAppWithItsActions() {
        AppInfoActivity details = open(new Intent(app, AppInfoActivity.class).putExtra("package_name", "com.example.notes"));
        assertEquals("Notes", details.getSupportActionBar().getTitle());
        assertEquals("Version 1.2", details.getSupportActionBar().getSubtitle());
        assertEquals("com.example.notes", text(details, R.id.am_details_package));
        // The details text is expected to name the installed APK's path.
        assertTrue(text(details, R.id.am_details_text).contains("/data/app/com.example.notes/base.apk"));
        List<String> actions = actions(details);
        assertTrue(actions.toString(), actions.containsAll(List.of("Backup", "Uninstall", "Freeze", "Clear data", "Google Play details")));

        // the menu's Uninstall starts the app action
        ViewGroup menu = (ViewGroup) details.findViewById(R.id.am_details_actions);
        // The text's index is used as the child index, which works only while each menu child
        // yields exactly one text, in order.
        menu.getChildAt(actions.indexOf("Uninstall")).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.example.apps.app.manager.service.ACTION_UNINSTALL_APPS", started.getAction());
        // The started intent carries the same app_list extra the service reads in the action
        // tests.
        assertEquals("com.example.notes", ((com.valdaza.apps.app.manager.types.AppInfo)
                started.getParcelableArrayListExtra("app_list").get(0)).packageName);
    }

    @Test
    public void showsAnApkFileThatIsNotInstalled() throws Exception {
        File apk = new File(app.getCacheDir(), "downloads/paint.apk");
        apk.getParentFile().mkdirs();
        // The APK's package is not installed, so the page must read its label and version from the
        // file.
        Device.makeApk(apk, "com.example.paint", "Paint", "0.9");
        AppInfoActivity details = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk)).setClass(app, AppInfoActivity.class));
        assertEquals("Paint", details.getSupportActionBar().getTitle());
        assertEquals("Version 0.9", details.getSupportActionBar().getSubtitle());
        assertTrue(text(details, R.id.am_details_text).startsWith("APK file"));
        // not installed: no actions on an installed app
        assertEquals(List.of("Google Play details"), actions(details));
    }

    @Test
    public void saysNotFoundForAnUnknownPackage() {
        AppInfoActivity details = open(new Intent(app, AppInfoActivity.class).putExtra("package_name", "com.example.gone"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.am_details_not_found).getVisibility());
        // With no package found, the label is left empty while the not-found view shows.
        assertEquals("", text(details, R.id.am_details_label));
    }

    @Test
    public void theTutorialHidesTheDetailsUntilDismissedOnce() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showed_app_details_tutorial", false).commit();
        AppInfoActivity details = open(new Intent(app, AppInfoActivity.class).putExtra("package_name", "com.example.clock"));
        // Rebuilding the menu and running the main looper's queued work lets the tutorial take
        // over the screen before the content is checked.
        details.invalidateOptionsMenu();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, details.findViewById(R.id.app_info_content).getVisibility());
        details.onBackPressed();
        // Back does not close the page while the tutorial shows.
        assertFalse(details.isFinishing());
        details.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        // The home item ends the tutorial: the content shows again and the flag is saved as true,
        // so the next opening skips it.
        assertEquals(View.VISIBLE, details.findViewById(R.id.app_info_content).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showed_app_details_tutorial", false));
    }
}
