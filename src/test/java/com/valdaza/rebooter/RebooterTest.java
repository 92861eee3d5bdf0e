/*
 * Tests the rebooter's menu and its launcher shortcuts in Robolectric. Each command the app runs
 * is checked by reading the file named by the DEVICE_LOG environment variable, which is cleared
 * before each case. The menu tests pick a list position in the latest dialog and confirm or
 * dismiss it. The shortcut tests create a shortcut through a spinner and then replay the intent it
 * broadcast, the way a launcher would.
 */
package com.valdaza.rebooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jrummyapps.rominstaller.R;

import app.dialog.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RebooterTest {

    /**
     * DEVICE_LOG must be set, because new File throws a NullPointerException on a null path before
     * any test runs.
     */
    private final File log = new File(System.getenv("DEVICE_LOG"));

    @Before
    public void clearLog() {
        // Commands left from an earlier test would otherwise be read as this test's output.
        log.delete();
    }

    /**
     * Trimming drops the trailing newline. An empty string means the file was never written, so no
     * command ran.
     */
    private String recorded() throws Exception {
        return log.exists() ? new String(Files.readAllBytes(log.toPath())).trim() : "";
    }

    /**
     * Idling runs a posted show, so the returned dialog is the one the activity just opened. The
     * cast expects the app's own AlertDialog class.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int option) {
        ListView options = dialog().findViewById(R.id.k);
        // Passes the child view at that position to the item click. The position and id are both
        // the menu index.
        options.performItemClick(options.getChildAt(option), option, option);
    }

    @Test
    public void eachMenuOptionConfirmedRunsItsReboot() throws Exception {
        // The commands are in menu order, so option i must record commands[i].
        String[] commands = {"reboot", "busybox killall zygote", "reboot recovery",
                "reboot bootloader", "reboot -p", "busybox killall com.android.systemui"};
        for (int option = 0; option < commands.length; option++) {
            // @Before runs once per test method, so the loop clears the log itself before each
            // option.
            clearLog();
            Activity activity = Robolectric.setupActivity(RebooterActivity.class);
            pick(option);
            dialog().getPositiveButton().performClick();
            assertEquals(commands[option], recorded());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void decliningOrClosingTheMenuRebootsNothing() throws Exception {
        Activity activity = Robolectric.setupActivity(RebooterActivity.class);
        pick(2);
        // After option 2 is picked, clicking the H view must record nothing and still finish the
        // activity.
        dialog().findViewById(R.id.H).performClick();
        assertEquals("", recorded());
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(RebooterActivity.class);
        dialog().cancel();
        // Cancelling only posts the dismissal, so the looper is idled before the activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("", recorded());
    }

    @Test
    public void aCreatedShortcutRunsItsReboot() throws Exception {
        Activity picker = Robolectric.buildActivity(RebootShortcut.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        AlertDialog dialog = dialog();
        Spinner options = dialog.findViewById(R.id.spinner_options);
        options.setSelection(2);
        // The spinner tells its listener of the selection on the next looper pass. That pass fills
        // the name field with Hot reboot.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hot reboot", ((EditText) dialog.findViewById(R.id.edit_name)).getText().toString());
        dialog.getPositiveButton().performClick();
        assertTrue(picker.isFinishing());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The install request is the last broadcast, so earlier broadcasts in the run do not
        // matter.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Hot reboot", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.valdaza.rebooter.EXECUTE_SHORTCUT", shortcut.getAction());

        Activity run = Robolectric.buildActivity(RebootShortcut.class, shortcut).setup().get();
        // Replaying the shortcut's own intent runs its command at once, with no menu. Spinner
        // position 2 gives the command that menu option 1 gives.
        assertEquals("busybox killall zygote", recorded());
        assertTrue(run.isFinishing());

        // cancelling the picker closes it too
        Activity cancelled = Robolectric.buildActivity(RebootShortcut.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // Clicking H in the creation dialog must also finish the activity, so the launcher gets no
        // shortcut left half made.
        dialog().findViewById(R.id.H).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void theNormalRebootShortcutAsksFirst() throws Exception {
        Intent shortcut = new Intent("com.valdaza.rebooter.EXECUTE_SHORTCUT")
                .putExtra("reboot_option", "Reboot menu");
        Activity run = Robolectric.buildActivity(RebootShortcut.class, shortcut).setup().get();
        assertFalse(run.isFinishing());
        assertEquals("", recorded());
        pick(0);
        dialog().getPositiveButton().performClick();
        assertEquals("reboot", recorded());

        // A shortcut without its option closes at once
        Activity empty = Robolectric.buildActivity(RebootShortcut.class,
                new Intent("com.valdaza.rebooter.EXECUTE_SHORTCUT")).setup().get();
        assertTrue(empty.isFinishing());
    }
}
