/*
 * Exercises GooActivity under Robolectric. setUp goes through GooLauncherActivity, which must
 * finish and start GooActivity, and builds GooActivity from that started intent. The helpers drain
 * the main looper (idle), click options-menu items and return the next started activity (click),
 * and walk a view tree depth-first to find a view of a given type (find) or to gather its text
 * (texts). The tests cover the sliding menu and Back, the screens and dialogs reached from the
 * options menu, the choose-from-storage list and the search box.
 */
package com.valdaza.apps.gooim;

import static com.valdaza.apps.rom.installer.content.RomListTest.waitFor;
import static com.valdaza.apps.rom.installer.launch.RecoveryManagerTest.deviceLogSince;
import static com.valdaza.apps.rom.installer.launch.RecoveryManagerTest.deviceLogSize;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.gooim.ui.ContentFragment;
import com.valdaza.apps.gooim.ui.MenuFragment;
import com.valdaza.apps.rom.installer.activities.RomInstallQueueActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerPreferences;
import com.valdaza.apps.util.download.activities.ManageDownloadsActivity;

import app.dialog.AlertDialog;
import app.prefs.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The Goo screen: opened from its launcher entry, its sliding menu, Back and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class GooScreenTest {

    /**
     * Built fresh for each test by setUp, from the intent the launcher started.
     */
    private GooActivity activity;

    @Before
    public void setUp() {
        GooLauncherActivity launcher = Robolectric.setupActivity(GooLauncherActivity.class);
        // The launcher only forwards, so it must already be finishing once setup has run.
        assertTrue(launcher.isFinishing());
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GooActivity.class.getName(), started.getComponent().getClassName());
        // Building from the launcher's own intent keeps any extras it set, and idle() then runs
        // posted work such as fragment transactions.
        activity = Robolectric.buildActivity(GooActivity.class, started).setup().get();
        idle();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, so posted UI work is done before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * clickMenuItem must report that the item was handled. The returned intent is null when the
     * click started no activity.
     */
    private Intent click(int id) {
        assertTrue(shadowOf(activity).clickMenuItem(id));
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Searches depth-first with children in order, so the first match in that order is returned.
     * Returns null when no view in the tree has the type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Joins every TextView's text in tree order, each followed by a newline. Views that are
     * neither TextViews nor groups add nothing.
     */
    private static String texts(View view) {
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void theLauncherOpensTheScreenAndTheFirstBackOpensTheMenuOnce() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContentFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuFragment);
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        // The first Back opens the sliding menu instead of leaving, and records in SharedPrefs
        // that the menu was opened.
        activity.onBackPressed();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertFalse(activity.isFinishing());
        assertTrue(new SharedPrefs(activity).getBoolean("opened_goo_manager_sliding_drawer", false));

        click(android.R.id.home); // home toggles the menu
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        // With the preference now set and the menu closed, Back falls through to finishing the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuOpensSettingsAndDownloadsRunsRootItemsAndShowsTheNotice() throws Exception {
        assertEquals(RomInstallerPreferences.class.getName(), click(R.id.menu_preferences).getComponent().getClassName());
        assertEquals(ManageDownloadsActivity.class.getName(), click(R.id.menu_manage_downloads).getComponent().getClassName());

        // Taking the device log's size first lets deviceLogSince return only what the next click
        // writes.
        long offset = deviceLogSize();
        click(R.id.x0);
        assertEquals("reboot recovery\n", deviceLogSince(offset));

        click(R.id.menu_latest_twrp);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.getMessageView().getText().toString().startsWith("Goo Manager is currently undergoing server changes."));

        // create backup asks for the backup's name (a timestamp to start with)
        click(R.id.menu_create_backup);
        AlertDialog backup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prefilled name has the shape dddd-dd-dd-dd-dd-dd, with every field numeric.
        assertTrue(backup.getInputField().getText().toString().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d"));
    }

    @Test
    public void aZipInstalledFromSdGoesToTheInstallQueue() throws Exception {
        // A file with a few bytes of content is placed at the top of external storage so that the
        // chooser has a zip to list.
        File zip = new File(Environment.getExternalStorageDirectory(), "my-rom.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), new byte[] {'P', 'K', 5, 6});
        click(R.id.menu_install_from_sd);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(android.R.id.list);
        // The chooser may fill its list after the click returns, so the test waits until the list
        // is visible and has rows.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        // Finds the row whose text includes the file name. The last match wins, and row stays -1
        // when none matches.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains("my-rom.zip")) row = i;
        }
        list.performItemClick(null, row, row);

        Intent queue = shadowOf(activity).getNextStartedActivity();
        assertEquals(RomInstallQueueActivity.class.getName(), queue.getComponent().getClassName());
        // The queue receives exactly one path, the zip's absolute path, under the rompaths extra.
        assertArrayEquals(new String[] {zip.getAbsolutePath()}, queue.getStringArrayExtra("rompaths"));
        // Picking a file also dismisses the chooser.
        assertFalse(chooser.isShowing());
    }

    @Test
    public void aSearchGoesToTheScreenAsASearchIntent() {
        // The search view is somewhere in the decor view, so it is found by type.
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        assertNotNull(search);
        // The second argument true submits the query. The submitted query comes back to
        // GooActivity as ACTION_SEARCH with the text in SearchManager.QUERY.
        search.setQuery("gapps", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals(GooActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gapps", intent.getStringExtra(SearchManager.QUERY));
    }
}
