/*
 * Robolectric tests for the archive browser screen, run against a real gzip tar archive. setUp
 * builds that archive with busybox tar from three files under a temporary system folder and stores
 * it under the emulated external storage. Each UI test starts with open(), which fills
 * NandroidActivity.pendingFiles from TarListParser.listArchive, launches the activity, and polls
 * until the static NandroidFragment.fileBrowser has files and its O0 view is GONE. The helpers
 * collect visible text from view trees, find list rows by FileInfo name, and lay out a list by
 * hand before clicking an item. waitFor advances the paused main looper so work posted back to it
 * can finish, and the last test calls TarListParser directly on an uncompressed archive.
 */
package com.valdaza.apps.rom.installer.nandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.root.file.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog.AlertDialog;

/** The tar-backup browser, on a gzip TWRP system backup made here with busybox tar. */
@RunWith(RobolectricTestRunner.class)
public class NandroidTest {

    /**
     * Emulated external storage root; the archive, extraction targets and the .nandroid_restore
     * folder all live under it, and expected paths in the assertions are built from it.
     */
    private File storage;
    /**
     * Gzip tar archive written in setUp; open() lists it and passes its path to the activity as an
     * intent extra.
     */
    private File archive;

    @Before
    public void setUp() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        // A fresh temporary folder for each test is published as the device.root system property
        // for the code under test.
        File device = Files.createTempDirectory("device").toFile();
        System.setProperty("device.root", device.getPath());
        // DEVICE_LOG must be set in the environment, because new File(null) throws
        // NullPointerException; its parent folder is created so a log can be written there.
        new File(System.getenv("DEVICE_LOG")).getParentFile().mkdirs();
        File src = Files.createTempDirectory("backup").toFile();
        write(new File(src, "system/build.prop"), "ro.build.id=TEST\n");
        // The fixed modification time goes into the tar header and comes back as 12:30:00 PM in
        // the info dialog; the pattern is parsed in the default time zone.
        new File(src, "system/build.prop").setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-01 12:30").getTime());
        write(new File(src, "system/app/Notes.apk"), "notes apk");
        write(new File(src, "system/app/Clock.apk"), "clock apk");
        // The activity title assertion expects only this file name, not the nested folder path
        // above it.
        archive = new File(storage, "TWRP/BACKUPS/0123456789/2024-05-01/system.ext4.win");
        archive.getParentFile().mkdirs();
        // -C makes the entries relative (system/...), so the listing's paths start at /system; the
        // single quotes keep spaces in temp paths from splitting the command, and /bin/busybox
        // must exist on the host.
        sh("/bin/busybox tar -czf '" + archive + "' -C '" + src + "' system");
    }

    /**
     * Creates missing parent folders first, so a nested path such as system/app/Notes.apk can be
     * written in one call; an existing file is overwritten as UTF-8.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sh(String command) throws Exception {
        // Runs the command through sh -c so quoting and && work; inheritIO sends tar's output to
        // the test log, and a non-zero exit status fails the test at once.
        assertEquals(0, new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to about 20 seconds of wall-clock time. Each round first advances the
        // paused main looper by 100 ms so posted and delayed callbacks run, then checks the
        // condition, then sleeps 20 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Opens the archive as BackupList.openNandroidBackup does: its listing, then the screen. */
    private NandroidActivity open() throws Exception {
        // Assigned before the activity is built; this static field outlives each test, so every
        // call to open() replaces the previous listing.
        NandroidActivity.pendingFiles = TarListParser.listArchive(archive);
        Intent intent = new Intent().putExtra("com.valdaza.apps.rom.manager.nandroid.EXTRA_TARBALL", archive.getPath());
        // setup() drives the activity through create, start, resume and visible, so the fragment's
        // views exist before polling begins.
        NandroidActivity activity = Robolectric.buildActivity(NandroidActivity.class, intent).setup().get();
        // The first wait must come before the second, because spinner() dereferences the static
        // browser and would throw NullPointerException while it is still null.
        waitFor(() -> NandroidFragment.fileBrowser != null && !NandroidFragment.fileBrowser.files.isEmpty());
        waitFor(() -> spinner(NandroidFragment.fileBrowser) == View.GONE);
        return activity;
    }

    private static int spinner(ArchiveFileBrowser browser) {
        // The tests read GONE here as the sign that a directory load has finished.
        return browser.getRootView().findViewById(R.id.O0).getVisibility();
    }

    private static ListView list(ArchiveFileBrowser browser) {
        return browser.getRootView().findViewById(android.R.id.list);
    }

    /**
     * Depth-first collection of the text of each TextView whose isShown() is true, so views with a
     * hidden ancestor are skipped; the order follows the child order of each group.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Linear search by FileInfo.name: if two entries share a name, the first one wins, and a
     * missing name fails with an AssertionError that names it. Every item is cast to FileInfo.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileInfo) list.getItemAtPosition(i)).name.equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * The list is measured and laid out by hand to a 480 by 2000 box before the click, and the row
     * comes straight from the adapter's getView rather than from the list's attached children.
     */
    private static void click(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void browsesTheBackupsFoldersWithCountsAndItsApps() throws Exception {
        NandroidActivity activity = open();
        ArchiveFileBrowser browser = NandroidFragment.fileBrowser;
        // The title is the archive's file name only, without its folder path.
        assertEquals("system.ext4.win", activity.getSupportActionBar().getTitle());
        // a system backup opens at /system: its folder with its count, its file
        assertEquals("/system", browser.currentDir.getPath());
        // The "2 Files" text comes from the two APKs that setUp wrote into system/app; toString()
        // of the list is the failure message, so a failure shows every visible text.
        List<String> shown = texts(browser.getRootView());
        assertTrue(shown.toString(), shown.contains("app") && shown.contains("2 Files") && shown.contains("build.prop"));

        click(list(browser), row(list(browser), "app"));
        // Changing directory completes asynchronously, so both the new path and the hidden O0 view
        // are awaited before the rows are counted.
        waitFor(() -> browser.currentDir.getPath().equals("/system/app") && spinner(browser) == View.GONE);
        assertEquals(2, list(browser).getCount());
        // the path bar's "system" jumps back up, and the spinner goes
        for (View part : allViews(browser.getRootView().findViewById(R.id.B0))) {
            if ("system".equals(part instanceof TextView ? ((TextView) part).getText().toString() : null)) {
                ((View) part.getParent()).performClick();
            }
        }
        waitFor(() -> browser.currentDir.getPath().equals("/system") && spinner(browser) == View.GONE);
        // After going back up, the list is visible again.
        assertEquals(View.VISIBLE, list(browser).getVisibility());

        // the Apps page: the two APKs inside, by name
        ListView apps = activity.findViewById(R.id.X);
        // X is polled until it is visible and holds the two APKs from system/app; names come from
        // freshly built adapter rows, with Clock listed before Notes.
        waitFor(() -> apps.getVisibility() == View.VISIBLE && apps.getCount() == 2);
        assertEquals("Clock.apk", name(apps, 0));
        assertEquals("Notes.apk", name(apps, 1));
    }

    /**
     * Reads the F text view of a row built by the adapter for this position, with no layout of the
     * list needed.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.F)).getText().toString();
    }

    /**
     * Pre-order list of the view and all its descendants, hidden ones included, unlike texts().
     */
    private static List<View> allViews(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.addAll(allViews(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    @Test
    public void extractsOneFileToTheFolderPicked() throws Exception {
        open();
        ArchiveFileBrowser browser = NandroidFragment.fileBrowser;
        // Clicking a file rather than a folder leaves the listing in place and shows a dialog,
        // read below as the latest AlertDialog.
        click(list(browser), row(list(browser), "build.prop"));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // The path in the dialog is the in-archive path rooted at /, as the listing gives it.
        assertTrue(info.getMessageView().getText().toString().contains("Path: /system/build.prop"));
        // half past noon is 12:30 PM
        assertTrue(info.getMessageView().getText().toString().contains("12:30:00 PM"));
        info.getPositiveButton().performClick(); // Extract

        // The extract dialog has replaced the info dialog as the latest one.
        Dialog extract = ShadowDialog.getLatestDialog();
        // the dialog's own panel has the id z too: the fields are the shown text fields, in order
        List<EditText> fields = new ArrayList<>();
        // Only shown EditTexts are kept, in tree order: index 0 is the destination folder and
        // index 1 the output file name.
        for (View v : allViews(extract.getWindow().getDecorView())) {
            if (v instanceof EditText && v.isShown()) fields.add((EditText) v);
        }
        EditText folder = fields.get(0);
        // The folder field starts at Extracted under storage, with a trailing slash.
        assertEquals(new File(storage, "Extracted").getPath() + "/", folder.getText().toString());
        // the folder picker lists the storage's folders; Select takes the one shown
        new File(storage, "Saved").mkdirs();
        // After the I0 click, the folder picker is the latest dialog.
        extract.findViewById(R.id.I0).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Waiting for Saved to be listed makes sure the picker has loaded its folder before Select
        // is pressed.
        waitFor(() -> texts(picker.getWindow().getDecorView()).contains("Saved"));
        picker.getPositiveButton().performClick();
        // With no folder tapped, Select returns the folder the picker is showing, the storage
        // root, written back with a trailing slash.
        assertEquals(storage.getPath() + "/", folder.getText().toString());
        // The output name replaces the entry's own name, so the file lands at build.txt directly
        // under storage.
        fields.get(1).setText("build.txt");
        ((AlertDialog) extract).getPositiveButton().performClick();

        File out = new File(storage, "build.txt");
        // Extraction completes asynchronously: the output file appearing and the latest dialog
        // closing are both awaited before the contents are compared with what setUp wrote.
        waitFor(out::exists);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ro.build.id=TEST\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void folderPickersRootMenuGoesToTheStorageAndCloses() throws Exception {
        NandroidActivity activity = open();
        new File(file.util.StoragePaths.primaryStorage, "Saved").mkdirs(); // the storage the program saw first
        // The picker opens at / with a callback that does nothing, because only navigation and
        // closing are checked.
        AlertDialog picker = app.filebrowser.FileBrowser.showFilePickerWithCallback(activity, "/", (b, f) -> { });
        ViewGroup bar = picker.findViewById(R.id.B0);
        // B0 gets its children only after the picker has built its path, so the first child is
        // awaited before it is used.
        waitFor(() -> bar.getChildCount() > 0);
        bar.getChildAt(0).findViewById(R.id.C).performClick(); // the root icon: the shortcut menu
        // The shortcut menu is a PopupWindow, taken from the application shadow as the most recent
        // one.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View menu = popup.getContentView();
        List<String> items = texts(menu);
        // containsAll checks that all three entries are present, whatever their order and whatever
        // else is listed.
        assertTrue(items.toString(), items.containsAll(List.of("ROOT", "SD CARD", "CLOSE")));
        clickText(menu, "SD CARD");
        waitFor(() -> texts(picker.getWindow().getDecorView()).contains("Saved"));
        // A fresh popup is opened and fetched again for CLOSE, which must dismiss the whole picker
        // dialog.
        bar.getChildAt(0).findViewById(R.id.C).performClick();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "CLOSE");
        assertFalse(picker.isShowing());
    }

    /**
     * Clicks the parent of the first TextView, hidden or shown, whose text matches exactly; it
     * fails with an AssertionError if none matches.
     */
    private static void clickText(View root, String text) {
        for (View v : allViews(root)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                ((View) v.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    @Test
    public void restoresAnAppFromTheBackup() throws Exception {
        NandroidActivity activity = open();
        ListView apps = activity.findViewById(R.id.X);
        waitFor(() -> apps.getVisibility() == View.VISIBLE && apps.getCount() == 2);
        File log = new File(System.getenv("DEVICE_LOG"));
        // Deleted first so that the single line asserted below is the log's whole content.
        log.delete();
        // Position 1 is Notes.apk, given the name order checked in the browsing test.
        click(apps, 1);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        details.findViewById(com.jrummyapps.ui.R.id.I).performClick(); // Restore
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.findViewById(com.jrummyapps.ui.R.id.I).performClick(); // app only
        // read() returns an empty string while the log is missing, so this condition is safe to
        // poll from the start.
        waitFor(() -> log.exists() && read(log).contains("pm install"));
        // The APK is placed under .nandroid_restore in storage at its archive path, and pm install
        // -r installs it over any existing copy.
        assertEquals("pm install -r " + storage + "/.nandroid_restore/system/app/Notes.apk", read(log).trim());
        // The .nandroid_restore folder is removed once the install command has been issued.
        waitFor(() -> !new File(storage, ".nandroid_restore").exists());
    }

    /**
     * Any read error yields an empty string, so polling conditions can call this before the file
     * exists.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void listingAddsTheFoldersTarLeavesOutAndReadsLinks() throws Exception {
        File src = Files.createTempDirectory("partial").toFile();
        write(new File(src, "data/app/a/base.apk"), "a");
        // A symlink pointing outside the tree; tar stores it as a link entry together with its
        // target.
        sh("ln -s /system/fonts '" + src + "/data/fonts'");
        File partial = new File(storage, "partial.tar");
        // only the file and the link: no entries for their folders
        sh("cd '" + src + "' && /bin/busybox tar -cf '" + partial + "' data/app/a/base.apk data/fonts");
        List<FileInfo> files = TarListParser.listArchive(partial);
        List<String> paths = new ArrayList<>();
        for (FileInfo f : files) paths.add(f.path + (f.isDirectory ? "/" : ""));
        // The archive's own entries come first in tar order, then the added parent folders from
        // the deepest up; folders get a trailing slash only in this rendering.
        assertEquals(List.of("/data/app/a/base.apk", "/data/fonts", "/data/app/a/", "/data/app/", "/data/"), paths);
        // Index 1 is the link, the second entry tar wrote.
        FileInfo link = files.get(1);
        assertTrue(link.isSymlink);
        assertEquals("/system/fonts", link.linkTarget);
        // The name is the last segment of the link's own path, not of its target.
        assertEquals("fonts", link.name);
        // the root holds only /data; /data holds app and the link
        assertEquals(1, TarListParser.filterByParent(files, "/").size());
        assertEquals(2, TarListParser.filterByParent(files, "/data").size());
        assertFalse(files.get(0).isDirectory);
        // The size is the byte length of the one-character content "a".
        assertEquals(1, files.get(0).size);
        // A null parent gives back a list instead of throwing.
        assertNotNull(TarListParser.filterByParent(files, null));
    }
}
