/*
 * Drives the main screen's ROM list through Robolectric against StubServer, checking which rows
 * appear, their order, their badges and what a tap opens. setUp clears the static manifest and
 * icon caches so each test loads from the server again instead of reusing the previous test's
 * data. The public helpers waitFor, openRomList and row are also called from other test classes,
 * so their polling limits and return rules are shared. Preferences are written before the activity
 * starts, or between a pause and a resume, because the list picks them up when it loads.
 */
package com.valdaza.apps.rom.installer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;

import app.dialog.AlertDialog;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerPreferences;
import com.valdaza.apps.rom.installer.fragments.RomInstallerPreferencesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The ROM list tab of the main screen, with the server stand-in and the device stand-in (mako). */
@RunWith(RobolectricTestRunner.class)
public class RomListTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The manifests and the cached icon are static and so outlive a test; nulling them makes
        // the next list or details screen fetch again.
        RomListContent.manifests = null;
        RomDetailsView.cachedIcon = null;
        start.Start.createProviders();
    }

    /** Runs the main looper (the loaders work on their own threads) until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of a 20 ms sleep plus 50 ms of looper time, so a wait gives up after
        // about 8 s of real time (400 × 20 ms) and 20 s of looper time. The sleep lets the loader
        // threads progress, and the idle runs the results they post.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more, so a timeout fails with "timed out" instead of
        // returning silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The main screen opens on the ROM list tab and waits until the list shows. */
    public static ListView openRomList(RomInstallerActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(android.R.id.list);
        // More than two children means real rows have been laid out, not merely that the list
        // became visible. A list with two rows or fewer would wait here until the timeout.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 2);
        return list;
    }

    /** Row i as the list's adapter makes it (rows below the screen have no child view). */
    public static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh, detached row, so any position below
        // getCount() works, not only those on screen.
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Headers carry header_title and items carry item_title. A row with neither leaves title null,
     * and getText then throws a NullPointerException.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            TextView title = row.findViewById(R.id.header_title);
            if (title == null) title = row.findViewById(R.id.item_title);
            rows.add(title.getText().toString());
        }
        return rows;
    }

    @Test
    public void theRomListTabShowsTheDevicesRomsBySection() throws Exception {
        ListView list = openRomList(Robolectric.setupActivity(RomInstallerActivity.class));
        // Slate ROM is for another device; the sponsored site comes last
        assertEquals(Arrays.asList("ROMS", "Amber ROM", "Cyanide ROM", "KERNELS", "Quartz Kernel",
                "SPONSORED WEBSITES", "ROM Forum"), rows(list));
        // The free plan sees the premium badge on Amber ROM only
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_badge).getVisibility());
        // Index 2 is Cyanide ROM. GONE means its badge takes no layout space, not merely that it
        // is hidden.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.item_badge).getVisibility());
        // A section header is no item: a tap on it opens nothing
        list.performItemClick(row(list, 0), 0, 0);
        // Position 0 is the ROMS header. getNextStartedActivity returns null only when the click
        // started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSponsoredSiteOffersItsLinksAndItsApp() throws Exception {
        RomInstallerActivity activity = Robolectric.setupActivity(RomInstallerActivity.class);
        ListView list = openRomList(activity);
        // Position 6 is the last row, ROM Forum. Its click opens a dialog rather than an activity.
        list.performItemClick(row(list, 6), 6, 6);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> options = new ArrayList<>();
        for (AlertDialog.ListItem item : dialog.getItems()) options.add(item.text);
        assertEquals(Arrays.asList("ROM Forum", "Twitter", "Open app"), options);

        // The app is not installed: its store page opens
        ListView items = findList(dialog.getWindow().getDecorView());
        // Position 2 is the third option, "Open app". Its child view exists because the dialog
        // list is already laid out.
        items.performItemClick(items.getChildAt(2), 2, 2);
        // Idling runs the click's handler, so the store intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.romforum", store.getDataString());
    }

    private static ListView findList(View view) {
        // The search is depth-first in child order and returns null when no visible ListView is
        // found.
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theSortPreferenceReordersEachSectionOnReturn() throws Exception {
        // The controller is kept so the same main activity can be paused and resumed later, after
        // the preferences change.
        ActivityController<RomInstallerActivity> main = Robolectric.buildActivity(RomInstallerActivity.class).setup();
        ListView list = openRomList(main.get());
        // as after the settings screen: the choices saved there apply when the list comes back
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("rom_list_sort_type", 4).commit();
        RomInstallerPreferences settings = Robolectric.setupActivity(RomInstallerPreferences.class);
        // Idling attaches the preferences fragment, so findFragmentById can find it.
        shadowOf(Looper.getMainLooper()).idle();
        CheckBoxPreference sponsored = (CheckBoxPreference) ((RomInstallerPreferencesFragment) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("show_sponsored_websites");
        // The box starts checked, so the single performClick below turns sponsored websites off.
        assertTrue(sponsored.isChecked());
        sponsored.performClick();
        // The pause and resume of the kept activity is what makes the same ListView reload with
        // the new sort and without the sponsored section.
        main.pause().resume();
        // Newest first: Cyanide (October) before Amber (September); no sponsored section
        List<String> sorted = Arrays.asList("ROMS", "Cyanide ROM", "Amber ROM", "KERNELS", "Quartz Kernel");
        // The reload runs on loader threads, so the rows are polled until they match.
        waitFor(() -> sorted.equals(rows(list)));
    }

    @Test
    public void aDeviceWithoutRomsShowsNoRomsFound() throws Exception {
        // All three preferences are committed before the activity starts, so the first load
        // already uses the user-defined device "grouper" with sponsored sites hidden.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("userdefined_build_device_enabled", true)
                .putString("userdefined_build_device", "grouper")
                .putBoolean("show_sponsored_websites", false).commit();
        RomInstallerActivity activity = Robolectric.setupActivity(RomInstallerActivity.class);
        TextView status = activity.findViewById(R.id.status_text);
        waitFor(() -> status.getText().toString().equals("No ROMs found for your device"));
        // The status text takes the list's place, and the list is GONE rather than empty.
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
    }
}
