/*
 * Robolectric tests for the recoveries tab and recovery install in the main activity, plus direct
 * calls to PartitionFinder and RecoveryManifest. setUp starts StubServer, registers StatFs figures
 * for external storage and the files dir, clears the static RecoveryListView.recoveries, and
 * writes 64-byte recovery and boot files under BY_NAME, next to the DEVICE_LOG folder.
 * openRecoveriesTab clicks the third side-menu entry and waits for the list adapter, and row
 * renders one row as its two text lines joined by " | ". The tests check row text, preferences,
 * partition file contents and the failure dialog.
 */
package com.valdaza.apps.rom.installer.recovery;

import static com.valdaza.apps.util.download.DownloadsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RecoveryListActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.content.RecoveryListView;
import com.valdaza.apps.rom.installer.util.PartitionFinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import app.dialog.AlertDialog;
import server.StubServer;

/** The recoveries tab and recovery install, against the server and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    /** The stand-in device's block devices (stubs/bin/busybox finds /dev/block here). */
    static final File DEVICE = new File(System.getenv("DEVICE_LOG")).getParentFile();
    /**
     * Folder of by-name partition entries; PartitionFinder resolves partition names to files here.
     */
    static final File BY_NAME = new File(DEVICE, "dev/block/platform/msm_sdcc.1/by-name");
    /**
     * Recovery images for mako in the server's data folder; the install test reads the expected
     * bytes from here.
     */
    static final File IMAGES = new File("stubs/server/data/downloads.example/android/recoveries/mako");

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs on these paths reports 100000 blocks in total, with 50000 free and 50000
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
        // The static list is reset so a list loaded in an earlier test is not reused.
        RecoveryListView.recoveries = null;
        BY_NAME.mkdirs();
        // 64 zero bytes each; the install test waits until the recovery file's length equals the
        // image's.
        Files.write(new File(BY_NAME, "recovery").toPath(), new byte[64]);
        Files.write(new File(BY_NAME, "boot").toPath(), new byte[64]);
    }

    static ListView openRecoveriesTab(RomInstallerActivity activity) throws InterruptedException {
        // Idling first lets the menu frame fill in before its first child is read as the tab list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView tabs = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.menu_frame)).getChildAt(0);
        // Position 2 with id 2 selects the third tab; the clicked view can be null here.
        tabs.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = activity.findViewById(android.R.id.list);
        // await comes from DownloadsTest; the list counts as ready once an adapter is set.
        await(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a fresh row from the adapter and joins text1 and text2 with " | ", giving name and
     * version, then the device.
     */
    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
                + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void recoveriesTabListsTheDevicesRecoveriesAndNoneForAnUnknownDevice() throws Exception {
        RomInstallerActivity main = Robolectric.setupActivity(RomInstallerActivity.class);
        ListView list = openRecoveriesTab(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("TWRP v. 2.8.7.0 | LG Nexus 4", row(list, 0));
        assertEquals("CWR Touch v. 6.0.4.7 | LG Nexus 4", row(list, 1));

        // the recovery-update notification's screen, for a device the server knows nothing of
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("userdefined_build_device_enabled", true)
                .putString("userdefined_build_device", "unknown").commit();
        // The device override must be committed before this activity is created, so that its
        // lookup uses "unknown".
        Activity activity = Robolectric.setupActivity(RecoveryListActivity.class);
        final TextView status = activity.findViewById(R.id.recovery_status);
        // With nothing found, the status text appears, the recovery_progress view is GONE and the
        // list gets no adapter.
        await(() -> status.getText().toString().startsWith("No recoveries"));
        assertEquals("No recoveries found for unknown", status.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.recovery_progress).getVisibility());
        assertEquals(null, ((ListView) activity.findViewById(android.R.id.list)).getAdapter());
    }

    @Test
    public void installingARecoveryWritesItsImageIntoTheRecoveryPartition() throws Exception {
        RomInstallerActivity main = Robolectric.setupActivity(RomInstallerActivity.class);
        final ListView list = openRecoveriesTab(main);
        // Row 0 is the first listed recovery; the click opens the confirmation dialog.
        list.performItemClick(null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CONFIRM INSTALL", confirm.getTitleView().getText().toString());
        confirm.getPositiveButton().performClick();

        // the manifest's flash_image command fails on this device: the dd fallback writes the partition
        final File partition = new File(BY_NAME, "recovery");
        // The expected bytes come straight from the server's data folder.
        final byte[] image = Files.readAllBytes(new File(IMAGES, "twrp-2.8.7.0-mako.img").toPath());
        // Polls until the partition file is as long as the image; a read error while the file is
        // being written counts as not yet.
        await(() -> {
            try {
                return Files.readAllBytes(partition.toPath()).length == image.length;
            } catch (Exception e) {
                return false;
            }
        });
        // said so: the list marks it current
        await(() -> row(list, 0).equals("TWRP v. 2.8.7.0 (current) | LG Nexus 4"));
        // latest_recovery_info holds the name and version exactly as the row shows them.
        assertEquals("TWRP v. 2.8.7.0", prefs().getString("latest_recovery_info", null));
        assertArrayEquals(image, Files.readAllBytes(partition.toPath()));
        // current_recovery keeps the type label, twrp.
        assertEquals("twrp", prefs().getString("current_recovery", null));
        // The flash_image file is left in the app's files dir after the install.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "flash_image").exists());
    }

    static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void partitionLookupFindsTheByNameEntryOrFails() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A found entry yields the absolute path of its by-name file.
        assertEquals(new File(BY_NAME, "boot").getAbsolutePath(), PartitionFinder.getPartitionPath(context, "boot"));
        try {
            PartitionFinder.getPartitionPath(context, "system");
            fail();
        } catch (FileNotFoundException e) {
            // A missing entry throws FileNotFoundException with the partition name in its message.
            assertEquals("Unable to locate system partition.", e.getMessage());
        }
    }

    @Test
    public void aFailedInstallShowsTheCommandAndItsOutput() throws Exception {
        // Emptying and removing the by-name folder leaves no partition to find, so the install
        // fails.
        for (File f : BY_NAME.listFiles()) {
            f.delete();
        }
        BY_NAME.delete();
        RomInstallerActivity main = Robolectric.setupActivity(RomInstallerActivity.class);
        // Row 1 is the second recovery; the confirm dialog's positive button starts the install.
        openRecoveriesTab(main).performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();

        // Polled until the latest dialog is an AlertDialog titled with that recovery's name and
        // version.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "CWR Touch v. 6.0.4.7".equals(((AlertDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        String message = ((AlertDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString();
        assertTrue(message, message.startsWith("The recovery failed to install!"));
        // The message carries the flash command with its partition argument and the shell's "not
        // found" output.
        assertTrue(message, message.contains("/data/data/com.jrummyapps.rominstaller/files/flash_image recovery "));
        assertTrue(message, message.contains("not found"));
        // Nothing is stored in current_recovery after a failed install.
        assertEquals(null, prefs().getString("current_recovery", null));
    }

    @Test
    public void manifestNamesGiveTheRecoveryTypeAndItsFlashCommand() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // loadRecoveries takes a device code name and returns the recoveries in manifest order.
        java.util.List<RecoveryManifest.Recovery> list = RecoveryManifest.loadRecoveries("mako");
        // TWRP without a twrp command of its own takes the cwmr one; "CWR … Touch" is the touch type
        assertEquals(3, list.get(0).type);
        assertEquals("twrp", list.get(0).getTypeLabel());
        // Type 2 carries the label cwr, while type 3 above carries twrp.
        assertEquals(2, list.get(1).type);
        assertEquals("cwr", list.get(1).getTypeLabel());
        // The flash command is the flash_image path, the partition name, then the absolute path
        // getFile gives for the image.
        assertEquals("/data/data/com.jrummyapps.rominstaller/files/flash_image recovery "
                + list.get(0).getFile(context).getAbsolutePath(), list.get(0).getFlashCommand(context));
        assertEquals("twrp-2.8.7.0-mako.img", list.get(0).getFileName());
        // An unknown device gives an empty list, not null.
        assertTrue(RecoveryManifest.loadRecoveries("unknown").isEmpty());
    }
}
