/*
 * Tests recovery backups, restores, wipes, reboots and remounts. Each test gets a fresh temporary
 * device folder whose path is set as the device.root system property, and script files such as
 * cache/recovery/openrecoveryscript are read back from under it. Commands end up in the file named
 * by the DEVICE_LOG environment variable. A test records that file's size first and compares only
 * what was added afterwards. Dialogs are driven through latestDialog, which idles the main looper
 * before taking the newest dialog.
 */
package com.valdaza.apps.rom.installer.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.dialog.AlertDialog;
import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.util.RomUtils;
import com.valdaza.apps.rom.installer.recovery.twrp.TwrpScriptBuilder;
import shell.Remounter;
import shell.RebootCommands;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Recovery actions and reboots on the device stand-in (scripts land under device.root). */
@RunWith(RobolectricTestRunner.class)
public class RecoveryManagerTest {

    /**
     * TemporaryFolder deletes the device folder after each test, so scripts written by one test
     * are not seen by the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File device;
    private Activity activity;
    private RecoveryManager manager;

    @Before
    public void setUp() throws Exception {
        // Set before RecoveryManager is built.
        device = standInDevice(tmp);
        activity = Robolectric.setupActivity(Activity.class);
        manager = new RecoveryManager(activity);
    }

    /** A fresh device folder, where /cache and /data resolve (device.root). */
    public static File standInDevice(TemporaryFolder tmp) throws Exception {
        File device = tmp.newFolder("device");
        // A system property lasts for the rest of the JVM until the next test sets it again.
        System.setProperty("device.root", device.getPath());
        return device;
    }

    /** What the stand-in tools were asked from now on. */
    public static String deviceLogSince(long offset) throws Exception {
        // When DEVICE_LOG is unset, getenv returns null and new File(null) throws a
        // NullPointerException, so both log helpers need the variable.
        File log = new File(System.getenv("DEVICE_LOG"));
        if (!log.exists()) return "";
        byte[] all = Files.readAllBytes(log.toPath());
        // The offset is clamped to the file length. For a 10-byte log, offset 4 decodes bytes 4 to
        // 9, while offset 12 starts at 10 with a count of max(0, -2) = 0, giving an empty string.
        return new String(all, (int) Math.min(offset, all.length), (int) Math.max(0, all.length - offset), StandardCharsets.UTF_8);
    }

    public static long deviceLogSize() {
        // length() is 0 for a log that does not exist yet, so the first offset is 0.
        return new File(System.getenv("DEVICE_LOG")).length();
    }

    public static AlertDialog latestDialog() {
        // Idling first lets a dialog posted from a click handler appear before the newest one is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static ListView findList(View view) {
        // Unlike the list test's version, visibility is not checked: the first ListView found
        // depth-first is returned.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(device, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void wipeMenuBatteryStatsRemovesTheFileAndOffersAReboot() throws Exception {
        File stats = new File(device, "data/system/batterystats.bin");
        stats.getParentFile().mkdirs();
        // A 3-byte stats file is placed under the device folder, where the wipe removes it.
        Files.write(stats.toPath(), new byte[] {1, 2, 3});
        long offset = deviceLogSize();

        manager.showRestoreMenu();
        AlertDialog menu = latestDialog();
        ListView items = findList(menu.getWindow().getDecorView());
        // The restore menu has four entries. Position 3 is clicked with a null view, which is
        // enough to select it before confirming.
        assertEquals(4, items.getAdapter().getCount());
        items.performItemClick(null, 3, 3);
        menu.getPositiveButton().performClick();

        // Polls for up to 10 s of real time until a new dialog replaces the menu, because the wipe
        // finishes later.
        long until = System.currentTimeMillis() + 10000;
        AlertDialog result = menu;
        while (result == menu && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            result = latestDialog();
        }
        assertFalse(stats.exists());
        assertEquals(activity.getString(com.jrummyapps.rominstaller.R.string.b0), result.getTitleView().getText().toString());
        result.getPositiveButton().performClick();
        // The new part of the log must either contain "reboot " followed by a newline or begin
        // with "reboot".
        assertTrue(deviceLogSince(offset).contains("reboot \n") || deviceLogSince(offset).startsWith("reboot"));
    }

    @Test
    public void promptBackupWithTwrpWritesANamedBackup() throws Exception {
        // The "twrp" key makes the manager write openrecoveryscript.
        manager.storageHelper.putString("current_recovery", "twrp");
        manager.promptBackup();
        AlertDialog nameDialog = latestDialog();
        nameDialog.getInputField().setText("before-update");
        nameDialog.getPositiveButton().performClick();
        // The second dialog confirms, and accepting it writes the script. The typed name appears
        // after the letter string in the output.
        latestDialog().getPositiveButton().performClick();

        assertEquals("backup SDCB before-update\n", read("cache/recovery/openrecoveryscript"));
    }

    @Test
    public void twrpRestoreOfABackupNamesItsPartitions() throws Exception {
        // The builder is used without the manager, and execute must report success before the
        // script is read back.
        assertTrue(new TwrpScriptBuilder(activity).backup("2026-01-02", true, true, false, false, true, false).execute());
        assertEquals("restore 2026-01-02 SDB\n", read("cache/recovery/openrecoveryscript"));
    }

    @Test
    public void clockworkWipeOfDataWritesTheFormatAndRebootsToRecovery() throws Exception {
        long offset = deviceLogSize();
        manager.restoreFromRecovery("cwr_unofficial", "data");
        latestDialog().getPositiveButton().performClick();

        // endsWith checks that the /data format is the last line and follows a line ending in a
        // quoted argument.
        assertTrue(read("cache/recovery/extendedcommand").endsWith("\");\nformat(\"/data\");\n"));
        assertTrue(deviceLogSince(offset).contains("reboot recovery"));
    }

    @Test
    public void romManagerUnboundOffersTheScriptRetryAndOtherRecoveriesAnError() throws Exception {
        // With "cwr" a dialog offers to retry with a script. Accepting it and the next
        // confirmation writes one assert(install_zip(...)) line per zip, in argument order.
        manager.backup("cwr", false, false, false, "/sdcard/a.zip", "/sdcard/b.zip");
        AlertDialog retry = latestDialog();
        assertEquals(activity.getString(com.jrummyapps.rominstaller.R.string.S), retry.getMessageView().getText().toString());
        retry.getPositiveButton().performClick();
        latestDialog().getPositiveButton().performClick();
        assertEquals("assert(install_zip(\"/sdcard/a.zip\"));\nassert(install_zip(\"/sdcard/b.zip\"));\n",
                read("cache/recovery/extendedcommand"));

        // Any other recovery key, here "other", ends with a different message.
        manager.backup("other", false, false, false, "/sdcard/a.zip");
        assertEquals(activity.getString(com.jrummyapps.rominstaller.R.string.Q), latestDialog().getMessageView().getText().toString());
    }

    @Test
    public void restoreFilesAsksForOptionsWithDalvikWipedByDefault() throws Exception {
        new File(device, "cache").mkdirs();
        manager.restoreFiles("twrp", "/sdcard/kernel.zip");
        latestDialog().getPositiveButton().performClick();
        latestDialog().getPositiveButton().performClick();
        assertEquals("wipe dalvik\ninstall /sdcard/kernel.zip\n", read("cache/recovery/openrecoveryscript"));
    }

    @Test
    public void rebootMenuIdsMapToRebootTypes() {
        assertEquals(RebootCommands.RebootType.Special_Reboot_Recovery, RomUtils.getRebootType(R.id.x0));
        assertEquals(RebootCommands.RebootType.Restart_Statusbar, RomUtils.getRebootType(R.id.y0));
        // An id with no mapping gives null rather than throwing.
        assertEquals(null, RomUtils.getRebootType(R.id.drag_handle));
    }

    @Test
    public void rebootTypesRunTheirCommands() throws Exception {
        long offset = deviceLogSize();
        // Every RebootType value runs in declaration order and must report success. The log must
        // then hold exactly the seven commands below, in that order.
        for (RebootCommands.RebootType type : RebootCommands.RebootType.values()) {
            assertTrue(type.name(), RebootCommands.execute(type));
        }
        assertEquals("reboot \nbusybox killall zygote\nreboot -p\nreboot recovery\nreboot recovery\n"
                + "reboot bootloader\nbusybox killall com.android.systemui\n", deviceLogSince(offset));
    }

    @Test
    public void remountToReadOnlyAsksForReadOnly() throws Exception {
        long offset = deviceLogSize();
        // From rw to ro, /system gets a plain remount. Raising /data to rw uses busybox with the
        // block device. Asking /data for ro while its entry already says ro adds nothing to the
        // log, yet still returns true.
        Remounter.MountEntry system = new Remounter.MountEntry(new String[] {"/dev/block/system", "/system", "ext4", "rw,seclabel"});
        assertTrue(Remounter.remount(system, "ro"));
        Remounter.MountEntry data = new Remounter.MountEntry(new String[] {"/dev/block/data", "/data", "ext4", "ro"});
        assertTrue(Remounter.remount(data, "rw"));
        assertTrue(Remounter.remount(data, "ro"));
        assertEquals("mount -o remount,ro /system\nbusybox mount -o remount,rw /dev/block/data /data\n", deviceLogSince(offset));
    }
}
