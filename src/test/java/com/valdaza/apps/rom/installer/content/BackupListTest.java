/*
 * Tests the backups tab and RomBackupActivity against a storage tree and block-device files
 * prepared in setUp. setUp points device.root at a temporary folder and resets
 * RecoveryManager.instance. It also wipes the saved-images folder, writes the boot and recovery
 * partition files under BY_NAME and a recovery log, and creates two backups in one layout, one in
 * another, and one boot image. Helpers render list rows as text, click a row by title, take the
 * latest dialog, pick a dialog entry and strip dates. Tests cover the rows, image backups, restore
 * scripts per recovery, image and folder actions, and the paid-plan gate on browsing.
 */
package com.valdaza.apps.rom.installer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valdaza.apps.util.download.DownloadsTest.await;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.activities.RomBackupActivity;
import com.valdaza.apps.rom.installer.launch.RecoveryManager;
import com.valdaza.apps.rom.installer.launch.RecoveryManagerTest;
import com.valdaza.apps.rom.installer.nandroid.NandroidActivity;
import com.valdaza.apps.rom.installer.util.RecoverySettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.AlertDialog;
import app.prefs.SharedPrefs;
import file.util.FileUtils;
import file.util.StoragePaths;

/** The backups tab: backups on a storage tree made here, partitions on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupListTest {

    /** The stand-in device's block devices (stubs/bin/busybox finds /dev/block here). */
    static final File BY_NAME = new File(new File(System.getenv("DEVICE_LOG")).getParentFile(),
            "dev/block/platform/msm_sdcc.1/by-name");

    /**
     * TemporaryFolder makes a new root for each test and deletes it afterwards, so the device
     * folder never carries over.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The external storage root as Robolectric reports it, under which the backup folders are
     * written.
     */
    private File storage;
    /**
     * The root for recovery files such as cache/recovery, handed to the code through the
     * device.root system property.
     */
    private File device;
    /** Saved images go under the storage the program saw first (StoragePaths). */
    private final File images = new File(StoragePaths.primaryStorage, "rom_installer");

    @Before
    public void setUp() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        device = tmp.newFolder("device");
        // The tests read the scripts the code writes under this folder, so the property must be
        // set before any screen opens.
        System.setProperty("device.root", device.getPath());
        // Clearing the singleton makes RecoveryManager build anew for this test rather than reuse
        // an earlier test's instance.
        RecoveryManager.instance = null;
        // The images folder is not inside the temporary folder, so images left by earlier tests
        // are removed here.
        FileUtils.deleteRecursively(images);
        // BY_NAME is also outside the temporary folder, so the partition files are rewritten with
        // known bytes on every run.
        BY_NAME.mkdirs();
        Files.write(new File(BY_NAME, "boot").toPath(), "kernel-bytes".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(BY_NAME, "recovery").toPath(), "recovery-bytes".getBytes(StandardCharsets.UTF_8));
        // The recovery name and version in the list's "Backup Recovery" row come from this log
        // line.
        write(new File(device, "cache/recovery/last_log"), "Starting TWRP 2.8.7.0 on Mon Jan 5\n");
        write(new File(storage, "TWRP/BACKUPS/0123456789/2026-01-02/system.ext4.win"), "system");
        write(new File(storage, "TWRP/BACKUPS/0123456789/2026-01-02/boot.emmc.win"), "boot");
        write(new File(storage, "TWRP/BACKUPS/0123456789/before-update/data.ext4.win"), "data");
        write(new File(storage, "clockworkmod/backup/2025-12-24.10.00.00/system.ext4.tar"), "cwm");
        // One saved boot image. Its file name's underscore is shown as a space, which gives the
        // "stock kernel" row.
        write(new File(images, "boot/stock_kernel.img"), "old-kernel");
    }

    /**
     * Creates the parent folders first, so any nested path can be written.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Each row's texts, joined with " | ". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds each row afresh, so rows can be read even when
            // the list has not been laid out.
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /**
     * Works depth-first and skips empty TextViews, so they add no blank parts between the " | "
     * separators.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void backupsTabListsEachBackupInItsSection() throws Exception {
        RomInstallerActivity main = Robolectric.setupActivity(RomInstallerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView tabs = (ListView) ((ViewGroup) main.findViewById(R.id.menu_frame)).getChildAt(0);
        // Position 3 in the drawer is the backups tab.
        tabs.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(android.R.id.list);
        // The list loads in the background, and the saved image is its last row, so seeing that
        // row means the list is complete.
        await(() -> rows(list).toString().contains("stock kernel"));
        List<String> rows = rows(list);
        // The kernel row shows whatever getKernelVersion returns here, so the expected row is
        // built from it.
        String kernel = BackupList.getKernelVersion();
        // A folder's size is the sum of its files: "system" (6 bytes) plus "boot" (4 bytes) gives
        // 10 B, "data" gives 4 B, and "cwm" gives 3 B.
        assertEquals(Arrays.asList("CREATE BACKUP", "Backup Current ROM | " + android.os.Build.DISPLAY,
                "Backup Recovery | TWRP 2.8.7.0", "Backup Kernel | " + kernel,
                "TWRP BACKUPS", "2026-01-02 | 10 B", "before-update | 4 B",
                "CLOCKWORKMOD BACKUPS", "2025-12-24.10.00.00 | 3 B",
                "BOOT IMAGES", "stock kernel | 10 B | 0 min. ago"), withoutDates(rows));
        // a backup folder's row shows its date (not its permissions)
        assertTrue(rows.get(5), rows.get(5).matches(".* \\| \\w+ \\d\\d, \\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));
    }

    /** The rows, without the backup folders' dates (the files were made just now). */
    static List<String> withoutDates(List<String> rows) {
        List<String> out = new ArrayList<>();
        // Cuts from the " | " before a month-name date to the end of the row and leaves other rows
        // unchanged. "stock kernel | 10 B | 0 min. ago" survives because "0 min." does not match
        // the date pattern.
        for (String row : rows) out.add(row.replaceAll(" \\| \\w+ \\d\\d, \\d{4} .*", ""));
        return out;
    }

    /** RomBackupActivity with its list loaded. */
    static ListView openBackups() throws Exception {
        // setupActivity runs the activity all the way to resumed.
        RomBackupActivity activity = Robolectric.setupActivity(RomBackupActivity.class);
        assertEquals("ROM Backups", activity.getTitle().toString());
        ListView list = activity.findViewById(android.R.id.list);
        await(() -> rows(list).toString().contains("stock kernel"));
        return list;
    }

    /**
     * Matches a whole " | "-separated part rather than a substring, and fails with every row
     * listed when none matches.
     */
    static void click(ListView list, String title) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (Arrays.asList(rows.get(i).split(" \\| ")).contains(title)) {
                // A freshly built row view is passed as the clicked view, and the looper is idled
                // so that dialogs the click posts are shown.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(title + " not in " + rows);
    }

    /**
     * Idles first, so a dialog posted by the last action is already shown.
     */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the dialog list's row with this text. */
    static void choose(String text) {
        // findList locates the ListView inside the dialog's decor view.
        ListView items = RecoveryManagerTest.findList(dialog().getWindow().getDecorView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Compares only the first line of the row's first text, so any further lines under an
            // entry do not affect the match.
            if (texts(items.getAdapter().getView(i, null, items)).get(0).split("\n")[0].equals(text)) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void backsUpTheBootPartitionToANamedImage() throws Exception {
        ListView list = openBackups();
        click(list, "Backup Kernel");
        AlertDialog name = dialog();
        // The name field starts out with the kernel version.
        assertEquals(BackupList.getKernelVersion(), name.getInputField().getText().toString());
        name.getInputField().setText("my kernel");
        name.getPositiveButton().performClick();

        // The typed name's space becomes an underscore in the file name under boot.
        File image = new File(images, "boot/my_kernel.img");
        await(() -> rows(list).toString().contains("my kernel"));
        // The image holds the bytes written to the boot partition file in setUp.
        assertEquals("kernel-bytes", read(image));
    }

    @Test
    public void backsUpTheCurrentRomThroughTheRecovery() throws Exception {
        // Set before the screen opens, so the backup goes through this recovery's script.
        new RecoverySettings(RuntimeEnvironment.getApplication()).putString("current_recovery", "twrp");
        click(openBackups(), "Backup Current ROM");
        AlertDialog name = dialog();
        name.getInputField().setText("nightly");
        name.getPositiveButton().performClick();
        // The second dialog is a confirmation, and accepting it writes the script checked below.
        dialog().getPositiveButton().performClick();
        // The script holds one backup command with its option letters and the typed name.
        assertEquals("backup SDCB nightly\n", read(new File(device, "cache/recovery/openrecoveryscript")));
    }

    @Test
    public void imageActionsRestoreShareAndInfo() throws Exception {
        ListView list = openBackups();
        click(list, "stock kernel");
        choose("Restore");
        File boot = new File(BY_NAME, "boot");
        // Restore runs in the background, so the partition file is polled. A read that throws
        // counts as not done yet.
        await(() -> {
            try { return read(boot).equals("old-kernel"); } catch (Exception e) { return false; }
        });

        click(list, "stock kernel");
        choose("Share");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The shared stream is a content URI from the app's own provider rather than a file path.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".contentprovider", uri.getAuthority());

        click(list, "stock kernel");
        choose("Info");
        String info = dialog().getMessageView().getText().toString();
        // "Size: 10 B" matches the ten bytes of the image's text.
        assertTrue(info, info.contains("Filename: stock_kernel.img") && info.contains("Size: 10 B"));
    }

    @Test
    public void imageRenameAndDeleteStickAcrossReloads() throws Exception {
        ListView list = openBackups();
        click(list, "stock kernel");
        choose("Rename");
        AlertDialog rename = dialog();
        rename.getInputField().setText("old kernel");
        rename.getPositiveButton().performClick();
        // The rename finishes in the background, and the list shows the new title once it reloads.
        await(() -> rows(list).toString().contains("old kernel"));
        assertTrue(new File(images, "boot/old_kernel.img").exists());
        assertFalse(rows(list).toString().contains("stock kernel"));

        click(list, "old kernel");
        choose("Delete");
        // Deleting the only boot image also removes its section header.
        await(() -> !rows(list).toString().contains("BOOT IMAGES"));
        assertFalse(new File(images, "boot/old_kernel.img").exists());
    }

    /**
     * Stores both the recovery kind and the picked flag in RecoverySettings.
     */
    private void useRecovery(String recovery) {
        RecoverySettings settings = new RecoverySettings(RuntimeEnvironment.getApplication());
        settings.putString("current_recovery", recovery);
        settings.putBoolean("picked_recovery", true);
    }

    @Test
    public void twrpBackupRestoresThroughItsScriptAndNotUnderClockworkMod() throws Exception {
        useRecovery("twrp");
        ListView list = openBackups();
        click(list, "2026-01-02");
        choose("Restore");
        dialog().getPositiveButton().performClick();
        File script = new File(device, "cache/recovery/openrecoveryscript");
        // A plain restore names the backup folder followed by the full letters SDCB.
        assertEquals("restore 2026-01-02 SDCB\n", read(script));
        assertTrue(RecoveryManagerTest.deviceLogSince(0).contains("reboot recovery"));

        // advanced restore: the partitions left checked
        click(list, "2026-01-02");
        choose("Advanced restore");
        ListView partitions = RecoveryManagerTest.findList(dialog().getWindow().getDecorView());
        // Row 1 is data, and unchecking it removes D from the letters, giving SCB below.
        partitions.performItemClick(null, 1, 1); // data
        // Two positive clicks: one accepts the partition list and the next confirms the restore.
        dialog().getPositiveButton().performClick();
        dialog().getPositiveButton().performClick();
        assertEquals("restore 2026-01-02 SCB\n", read(script));

        // a ClockworkMod backup under TWRP is refused
        click(list, "2025-12-24.10.00.00");
        choose("Restore");
        // Restoring a backup made in the other layout opens a "Recovery required" dialog that
        // names the recovery needed.
        assertEquals("Recovery required", dialog().getTitleView().getText().toString());
        assertTrue(dialog().getMessageView().getText().toString().contains("ClockworkMod Recovery"));
        // Switching the setting reverses the case, so a folder of the first layout now asks for
        // that layout's recovery.
        useRecovery("cwr_unofficial");
        click(list, "before-update");
        choose("Restore");
        assertTrue(dialog().getMessageView().getText().toString().contains("TWRP Recovery"));
    }

    @Test
    public void clockworkBackupRestoresThroughTheExtendedCommandWithoutRomManager() throws Exception {
        useRecovery("cwr");
        ListView list = openBackups();
        long log = RecoveryManagerTest.deviceLogSize();
        click(list, "2025-12-24.10.00.00");
        choose("Restore");
        dialog().getPositiveButton().performClick(); // ROM Manager is not bound: retry by script
        dialog().getPositiveButton().performClick(); // confirm
        // The extended command holds the backup's absolute path followed by a fixed list of five
        // partitions.
        String path = new File(storage, "clockworkmod/backup/2025-12-24.10.00.00").getPath();
        assertTrue(read(new File(device, "cache/recovery/extendedcommand")).contains(
                "assert(restore_rom(\"" + path + "\", \"boot\", \"system\", \"data\", \"cache\", \"sd-ext\"));"));
        assertTrue(RecoveryManagerTest.deviceLogSince(log).contains("reboot recovery"));
    }

    @Test
    public void backupFolderRenameDeleteAndInfoStickAcrossReloads() throws Exception {
        ListView list = openBackups();
        click(list, "before-update");
        choose("Info");
        String info = dialog().getMessageView().getText().toString();
        // Folder info lists each file in the folder on its own line, after a dash.
        assertTrue(info, info.contains("Filename: before-update") && info.contains("- data.ext4.win"));

        click(list, "before-update");
        choose("Rename");
        dialog().getInputField().setText("kept");
        dialog().getPositiveButton().performClick();
        // A folder rename shows without waiting, unlike the image actions above.
        assertTrue(rows(list).toString().contains("kept"));

        click(list, "2026-01-02");
        choose("Delete");
        // The delete confirmation names the folder.
        assertTrue(dialog().getMessageView().getText().toString().contains("2026-01-02"));
        dialog().getPositiveButton().performClick();
        assertFalse(new File(storage, "TWRP/BACKUPS/0123456789/2026-01-02").exists());

        // an image backup reloads the list: the folders stay as they were left
        click(list, "Backup Recovery");
        dialog().getPositiveButton().performClick();
        await(() -> rows(list).toString().contains("RECOVERY IMAGES"));
        String shown = rows(list).toString();
        assertTrue(shown, shown.contains("kept") && !shown.contains("before-update") && !shown.contains("2026-01-02"));
        assertTrue(new File(storage, "TWRP/BACKUPS/0123456789/kept/data.ext4.win").exists());
        assertEquals("recovery-bytes", read(new File(images, "recovery/TWRP_2.8.7.0.img")));
    }

    @Test
    public void browsingABackupIsForPaidPlansOnly() throws Exception {
        // The system archive is replaced with a gzip tar holding one app file under system, so
        // there is a real tarball to browse.
        File src = tmp.newFolder("src");
        write(new File(src, "system/app/Notes.apk"), "notes apk");
        File archive = new File(storage, "TWRP/BACKUPS/0123456789/2026-01-02/system.ext4.win");
        // Zero is tar's exit code for success.
        assertEquals(0, new ProcessBuilder("/bin/busybox", "tar", "-czf", archive.getPath(), "-C", src.getPath(), "system")
                .inheritIO().start().waitFor());
        RomInstallerActivity main = Robolectric.setupActivity(RomInstallerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ((ViewGroup) main.findViewById(R.id.menu_frame)).getChildAt(0)).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(android.R.id.list);
        await(() -> rows(list).toString().contains("stock kernel"));
        click(list, "2026-01-02");
        choose("Browse backup");
        // Without a paid plan, browsing opens the upgrade dialog instead.
        assertEquals("UPGRADE", dialog().getTitleView().getText().toString());
        dialog().getPositiveButton().performClick();

        // Setting the gold flag directly in SharedPrefs is enough for browsing to proceed.
        new SharedPrefs(main).putBoolean("rom_installer_gold_plan", true);
        click(list, "2026-01-02");
        choose("Browse backup");
        // The image list appears only after the archive has been read, so the test waits for its
        // title.
        await(() -> dialog().getTitleView().getText().toString().equals("Select backup image"));
        choose("SYSTEM");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(NandroidActivity.class.getName(), browse.getComponent().getClassName());
        // The browser receives the archive's path in the tarball extra.
        assertEquals(archive.getPath(), browse.getStringExtra("com.valdaza.apps.rom.manager.nandroid.EXTRA_TARBALL"));
    }
}
