/*
 * Exercises the install queue activity, filled from extras, a zip's file URI, finished downloads,
 * a storage search or a file chooser, and then installed through the chosen recovery. Each test
 * gets a device directory from standInDevice in a fresh temporary folder, along with two small
 * flashable zips. setRecovery stores the recovery choice in RecoverySettings before the activity
 * starts. An install is checked by reading the command file the app writes under cache/recovery,
 * and by the device log written after an offset taken just before the install tap. Several helpers
 * poll with a ten-second deadline because dialogs and lists fill in on background work.
 */
package com.valdaza.apps.rom.installer.content;

import static com.valdaza.apps.rom.installer.launch.RecoveryManagerTest.deviceLogSince;
import static com.valdaza.apps.rom.installer.launch.RecoveryManagerTest.deviceLogSize;
import static com.valdaza.apps.rom.installer.launch.RecoveryManagerTest.findList;
import static com.valdaza.apps.rom.installer.launch.RecoveryManagerTest.latestDialog;
import static com.valdaza.apps.rom.installer.launch.RecoveryManagerTest.standInDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.mobeta.android.dslv.DragSortListView;
import com.valdaza.apps.rom.installer.activities.RomInstallQueueActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.fragments.RomQueueFragment;
import com.valdaza.apps.rom.installer.util.RecoverySettings;
import com.valdaza.apps.util.download.DownloadDatabase;

import app.dialog.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The install queue: built from extras, a zip's URI or downloads, and installed through the recovery. */
@RunWith(RobolectricTestRunner.class)
public class RomInstallQueueTest {

    /**
     * A new folder for each test, deleted afterwards, so device files and zips never carry over
     * between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File device;
    private File romA;
    private File romB;

    @Before
    public void setUp() throws Exception {
        device = standInDevice(tmp);
        romA = flashableZip("rom-a.zip");
        romB = flashableZip("gapps-b.zip");
    }

    /**
     * The single entry sits at the update-binary path, which makes the zip flashable; its content
     * is the name, so the two zips differ in bytes and in MD5.
     */
    private File flashableZip(String name) throws Exception {
        File zip = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("META-INF/com/google/android/update-binary"));
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    /**
     * A null recovery stores no current recovery and marks none as picked, so an install tap opens
     * the recovery picker first.
     */
    private static void setRecovery(String recovery) {
        RecoverySettings settings = new RecoverySettings(RuntimeEnvironment.getApplication());
        settings.putString("current_recovery", recovery);
        settings.putBoolean("picked_recovery", recovery != null);
    }

    /**
     * Idles after setup so the queue's loading has run before any assertion.
     */
    private ActivityController<RomInstallQueueActivity> startQueue(Intent intent) {
        ActivityController<RomInstallQueueActivity> controller =
                Robolectric.buildActivity(RomInstallQueueActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The names and paths are parallel arrays, and their order becomes the queue order.
     */
    private Intent twoZips() {
        return new Intent(RuntimeEnvironment.getApplication(), RomInstallQueueActivity.class)
                .putExtra("romnames", new String[] {romA.getName(), romB.getName()})
                .putExtra("rompaths", new String[] {romA.getPath(), romB.getPath()});
    }

    /**
     * Collects the text of visible views, one line each and depth-first; a view that is not
     * VISIBLE adds nothing, itself or through its children, but ancestors are not checked.
     */
    private static String texts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(device, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void queueTabShowsTheEmptyQueue() {
        RomInstallerActivity main = Robolectric.setupActivity(RomInstallerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer's first child is the tab list, and position 1 in it is the queue tab.
        ListView tabs = (ListView) ((ViewGroup) main.findViewById(R.id.menu_frame)).getChildAt(0);
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RomQueueFragment);
        String shown = texts(main.findViewById(R.id.content_frame));
        assertTrue(shown, shown.contains("You don't have any ZIPs listed to install."));
        assertTrue(shown, shown.contains("ADD ZIP") && shown.contains("INSTALL"));
    }

    @Test
    public void twoZipsInstallWithTwrpWipingFirstThenRebootToRecovery() throws Exception {
        setRecovery("twrp");
        ActivityController<RomInstallQueueActivity> controller = startQueue(twoZips());
        RomInstallQueueActivity activity = controller.get();
        String shown = texts(activity.findViewById(android.R.id.content));
        // The queue keeps the order of the extras.
        assertTrue(shown, shown.indexOf("rom-a.zip") < shown.indexOf("gapps-b.zip"));

        // This option puts wipe data and wipe cache ahead of the installs, as the script checked
        // below shows.
        activity.findViewById(R.id.second_option_row).performClick();
        // Taking the log size now means only lines written by this install are compared.
        long offset = deviceLogSize();
        activity.findViewById(R.id.install_button).performClick();
        latestDialog().getPositiveButton().performClick();

        // With this recovery the commands go to openrecoveryscript as plain lines, in queue order.
        assertEquals("wipe data\nwipe cache\ninstall " + romA + "\ninstall " + romB + "\n", read("cache/recovery/openrecoveryscript"));
        assertEquals("reboot recovery\n", deviceLogSince(offset));

        controller.destroy();
        // Robolectric records unbinds, so a non-empty list shows the activity released a service
        // it had bound.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void twoZipsInstallWithClockworkThroughTheExtendedCommand() throws Exception {
        setRecovery("cwr_unofficial");
        RomInstallQueueActivity activity = startQueue(twoZips()).get();
        long offset = deviceLogSize();
        activity.findViewById(R.id.install_button).performClick();
        latestDialog().getPositiveButton().performClick();

        // With this recovery each zip becomes an assert(install_zip(...)) line in extendedcommand
        // instead.
        assertEquals("assert(install_zip(\"" + romA + "\"));\nassert(install_zip(\"" + romB + "\"));\n",
                read("cache/recovery/extendedcommand"));
        assertEquals("reboot recovery\n", deviceLogSince(offset));
    }

    @Test
    public void anEmptyQueueIsRefusedAndWithoutARecoveryThePickerComesFirst() throws Exception {
        setRecovery(null);
        RomInstallQueueActivity activity = startQueue(new Intent(RuntimeEnvironment.getApplication(), RomInstallQueueActivity.class)).get();
        activity.findViewById(R.id.install_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty queue only shows a message bar and opens no dialog.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("PLEASE ADD ZIPS FIRST"));
        assertEquals(null, ShadowDialog.getLatestDialog());

        activity = startQueue(twoZips()).get();
        activity.findViewById(R.id.install_button).performClick();
        AlertDialog picker = latestDialog();
        assertEquals("Select your recovery", picker.getTitleView().getText().toString());
        // Position 2 in the picker is the recovery whose stored value is checked at the end.
        findList(picker.getWindow().getDecorView()).performItemClick(null, 2, 2);
        picker.getPositiveButton().performClick();
        // After the picker, the install confirmation still has to be accepted.
        latestDialog().getPositiveButton().performClick();
        assertTrue(read("cache/recovery/extendedcommand").contains("install_zip(\"" + romB + "\")"));
        assertEquals("cwr_unofficial", new RecoverySettings(activity).getCurrentRecovery());
    }

    @Test
    public void aZipFromItsUriShowsItsInfoAndComesBackWithUndo() throws Exception {
        RomInstallQueueActivity activity = startQueue(new Intent(Intent.ACTION_VIEW, Uri.fromFile(romA))).get();
        DragSortListView list = (DragSortListView) activity.findViewById(android.R.id.list);
        // The list already holds the zip opened by URI; the count is compared with later counts,
        // not with the number of zips.
        assertEquals(2, list.getCount());

        list.performItemClick(null, 1, 1);
        AlertDialog info = latestDialog();
        // BigInteger with signum 1 keeps the digest positive, but toString(16) drops leading
        // zeros; padding to 32 and turning spaces into '0' restores them, so a digest starting
        // 0x0a prints as "0a..." and not "a...".
        String md5 = new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
                .digest(Files.readAllBytes(romA.toPath()))).toString(16);
        assertTrue(info.getMessageView().getText().toString().contains(String.format("%32s", md5).replace(' ', '0')));
        info.dismiss();

        // Removing an item shows a message bar with an UNDO action that can put it back.
        list.removeItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        String shown = texts(activity.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Removed rom-a.zip"));
        View undo = null;
        // UNDO is found among the touchable views by its text; if several match, the last one is
        // kept.
        for (View v : activity.findViewById(android.R.id.content).getTouchables()) {
            if (v instanceof TextView && "UNDO".contentEquals(((TextView) v).getText())) undo = v;
        }
        assertNotNull(undo);
        undo.performClick();
        assertEquals(2, list.getCount());
    }

    @Test
    public void finishedDownloadsAreOfferedAndAdded() throws Exception {
        DownloadDatabase db = new DownloadDatabase(RuntimeEnvironment.getApplication()).open(true);
        db.insertDownload(romB.getName(), "https://roms.example/gapps-b.zip", romB.getPath(), "FINISHED", false, romB.length(), 1, 2);
        // This row is FINISHED, but it points at a file that was never written.
        db.insertDownload("gone.zip", "https://roms.example/gone.zip", new File(tmp.getRoot(), "gone.zip").getPath(), "FINISHED", false, 1, 1, 2);
        db.close();
        RomInstallQueueActivity activity = startQueue(new Intent(RuntimeEnvironment.getApplication(), RomInstallQueueActivity.class)).get();

        // A long click opens the finished-downloads list, built off the main thread, so this polls
        // until a dialog with items appears.
        activity.findViewById(R.id.add_zip_button).performLongClick();
        AlertDialog downloads = null;
        for (long until = System.currentTimeMillis() + 10000; System.currentTimeMillis() < until; Thread.sleep(50)) {
            AlertDialog latest = latestDialog();
            if (latest != null && latest.getItems() != null) { downloads = latest; break; }
        }
        // Only the download whose file exists is offered.
        assertEquals(1, downloads.getItems().size());
        findList(downloads.getWindow().getDecorView()).performItemClick(null, 0, 0);
        downloads.getPositiveButton().performClick();
        DragSortListView list = (DragSortListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
    }

    /**
     * The add button opens a popup, and index picks the child in its item container.
     */
    private void addMenuItem(RomInstallQueueActivity activity, int index) {
        activity.findViewById(R.id.add_zip_button).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.f0);
        items.getChildAt(index).performClick();
    }

    @Test
    public void searchFindsOnlyFlashableZipsAndOpenZipChecksTheZip() throws Exception {
        File storage = android.os.Environment.getExternalStorageDirectory();
        storage.mkdirs();
        Files.copy(romB.toPath(), new File(storage, "gapps-b.zip").toPath());
        // A tiny .zip with no update-binary entry, so it does not count as flashable.
        Files.write(new File(storage, "photos.zip").toPath(), new byte[] {'P', 'K', 5, 6});
        RomInstallQueueActivity activity = startQueue(new Intent(RuntimeEnvironment.getApplication(), RomInstallQueueActivity.class)).get();
        DragSortListView list = (DragSortListView) activity.findViewById(android.R.id.list);

        // Menu index 2 searches storage for flashable zips; this polls until the result dialog's
        // title matches.
        addMenuItem(activity, 2);
        AlertDialog found = null;
        for (long until = System.currentTimeMillis() + 10000; System.currentTimeMillis() < until; Thread.sleep(50)) {
            found = latestDialog();
            if ("Flashable Zips".contentEquals(found.getTitleView().getText())) break;
        }
        ListView files = findList(found.getWindow().getDecorView());
        // Only the copied flashable zip is found, not photos.zip.
        assertEquals(1, files.getCount());
        files.performItemClick(null, 0, 0);
        assertEquals(2, list.getCount());

        // Menu index 0 opens a file chooser whose entries load asynchronously, so the looper is
        // idled until both zips are listed.
        addMenuItem(activity, 0);
        AlertDialog chooser = latestDialog();
        ListView entries = findList(chooser.getWindow().getDecorView());
        for (long until = System.currentTimeMillis() + 10000; entries.getCount() < 2 && System.currentTimeMillis() < until; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Picking photos.zip leaves the chooser open with an error, while picking gapps-b.zip
        // closes it and adds the zip.
        for (String name : new String[] {"photos.zip", "gapps-b.zip"}) {
            for (int i = 0; i < entries.getCount(); i++) {
                if (texts(entries.getAdapter().getView(i, null, entries)).contains(name)) entries.performItemClick(null, i, i);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(name.equals("photos.zip"), chooser.isShowing());
        }
        assertTrue(texts(chooser.getWindow().getDecorView()).contains("Invalid ZIP file"));
        // One more than after the search, from the valid zip added through the chooser.
        assertEquals(3, list.getCount());
    }
}
