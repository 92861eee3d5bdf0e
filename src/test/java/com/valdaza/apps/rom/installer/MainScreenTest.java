/*
 * Checks RomInstallerActivity's main screen. It covers the App application class and SDK consent,
 * the title, and the five drawer tabs in the menu frame's ListView. It also checks the first tab's
 * fragment in the content frame, the home item toggling the sliding menu, and tab picks that
 * either swap the content fragment or keep it.
 */
package com.valdaza.apps.rom.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.util.SdkInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private RomInstallerActivity activity;
    private ListView tabs;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(RomInstallerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The tab list is the first child of the menu frame, and it exists only after the looper
        // idle above has run the fragment work.
        tabs = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.menu_frame)).getChildAt(0);
    }

    /**
     * Returns whatever fragment currently fills the content frame, which a tab pick replaces.
     */
    private Fragment currentTab() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void startsOnTheMainScreenWithTheDrawersTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(SdkInitializer.isConsentGiven());
        assertEquals("ROM Installer", activity.getSupportActionBar().getTitle());
        // With five tabs, positions 0 and 4 are the first and last entries checked below.
        assertEquals(5, tabs.getCount());
        assertEquals("ROM LIST", tabs.getItemAtPosition(0));
        assertEquals("ROM UPDATES", tabs.getItemAtPosition(4));
        assertEquals(0, tabs.getCheckedItemPosition());
        assertTrue(currentTab() instanceof com.valdaza.apps.rom.installer.fragments.FlashFragment);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void homeTogglesTheDrawer() {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void pickingATabPutsItsFragmentInTheContentFrame() {
        Fragment first = currentTab();
        activity.getSlidingMenu().showMenu();
        View row = tabs.getChildAt(3);
        // Row 3 is the fourth tab, which the assertions below expect to be BackupListFragment.
        tabs.performItemClick(row, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment picked = currentTab();
        assertNotSame(first, picked);
        assertTrue(picked instanceof com.valdaza.apps.rom.installer.fragments.BackupListFragment);
        assertTrue(picked.isAdded());
        assertEquals(3, tabs.getCheckedItemPosition());
        // drawerOpen is a static flag on the activity. It reads true after the pick, even though
        // the sliding menu itself has closed.
        assertTrue(RomInstallerActivity.drawerOpen);
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        // Picking the shown tab again keeps it and only closes the drawer
        activity.getSlidingMenu().showMenu();
        // Clicking the already checked row must not replace the fragment, as assertSame confirms.
        tabs.performItemClick(tabs.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(picked, currentTab());
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }
}
