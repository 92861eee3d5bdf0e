/*
 * Robolectric tests of the main activity's options menu. Before each test the DEVICE_LOG file is
 * deleted, the activity is created and the main looper is idled. pick asserts that an item exists
 * in the options menu and that clicking it is handled, and the tests then check the log or the
 * next started activity.
 */
package com.valdaza.apps.rom.installer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerHelp;
import com.valdaza.apps.rom.installer.activities.RomInstallerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private RomInstallerActivity activity;
    /**
     * DEVICE_LOG must be set in the environment, or constructing this field throws.
     */
    private final File log = new File(System.getenv("DEVICE_LOG"));

    @Before
    public void start() {
        log.getParentFile().mkdirs();
        // Deleted so the reboot test reads only what its own click wrote.
        log.delete();
        activity = Robolectric.setupActivity(RomInstallerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int id) {
        ShadowActivity shadow = shadowOf(activity);
        Menu menu = shadow.getOptionsMenu();
        assertNotNull(menu.findItem(id));
        assertTrue(shadow.clickMenuItem(id));
    }

    @Test
    public void rebootRecoveryRecordsTheRebootOnTheDevice() throws Exception {
        pick(R.id.x0);
        // Clicking x0 leaves exactly "reboot recovery" in the log, ignoring surrounding
        // whitespace.
        assertEquals("reboot recovery", Files.readString(log.toPath()).trim());
    }

    @Test
    public void settingsAndHelpOpenTheirScreens() {
        pick(R.id.menu_settings);
        // getNextStartedActivity removes the intent it returns, so the second call sees the help
        // screen's intent.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(RomInstallerPreferences.class.getName(), settings.getComponent().getClassName());
        pick(R.id.menu_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(RomInstallerHelp.class.getName(), help.getComponent().getClassName());
    }
}
