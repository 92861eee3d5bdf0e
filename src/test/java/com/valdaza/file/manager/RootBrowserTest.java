/*
 * Exercises RootBrowser, a two-panel activity, on temporary folders. Setup writes files into a
 * left and a right folder and stores them as the home directories of panels one and two. start
 * then builds the activity and returns after both panels exist. Listings are read back as entry
 * names from each panel's adapter. File operations are picked from a long-press dialog in panel
 * one and confirmed from whichever panel the test switches to, and the results are checked in the
 * listings and on disk.
 */
package com.valdaza.file.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.jrummyapps.rominstaller.R;
import com.valdaza.file.manager.browser.FileBrowser;
import com.valdaza.file.manager.browser.FileEntry;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RootBrowserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File left;
    private File right;

    @Before
    public void tree() throws Exception {
        left = tmp.newFolder("left");
        right = tmp.newFolder("right");
        Ui.write(new File(left, "notes.txt"), "first notes");
        Ui.write(new File(left, "docs/readme.txt"), "read me");
        Ui.write(new File(right, "other.txt"), "other");
        // commit writes synchronously, so the activity built afterwards reads both home paths. The
        // p1 and p2 keys belong to panels one and two, as the expected listings show.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("fb_home_directory_p1", left.getPath())
                .putString("fb_home_directory_p2", right.getPath())
                .putBoolean("fb_help_overlay_shown", true)
                .commit();
    }

    private RootBrowser start(Intent intent) {
        RootBrowser activity = Robolectric.buildActivity(RootBrowser.class, intent).setup().get();
        // RootBrowser.browsers is a static list, and the condition here is that it holds one entry
        // for each panel.
        Ui.waitFor(() -> RootBrowser.browsers.size() == 2);
        return activity;
    }

    private static List<String> names(FileBrowser browser) {
        List<String> names = new ArrayList<>();
        // Names keep the adapter's order, and the tests compare them to exact lists such as docs
        // before notes.txt.
        for (FileEntry entry : browser.adapter.getItems()) names.add(entry.getName());
        return names;
    }

    @Test
    public void bothPanelsListTheirHomesAndBackGoesUp() {
        RootBrowser activity = start(new Intent());
        FileBrowser first = activity.getBrowser(0);
        assertEquals(List.of("docs", "notes.txt"), names(first));
        assertEquals(List.of("other.txt"), names(activity.getBrowser(1)));

        Ui.tapRow(first.getListView(), "docs");
        assertEquals(new File(left, "docs").getPath(), first.currentPath);
        assertEquals(List.of("readme.txt"), names(first));

        // Back from the docs subfolder returns panel one to its home folder.
        activity.onBackPressed();
        assertEquals(left.getPath(), first.currentPath);
    }

    @Test
    public void rootFolderIsListedWithBusyboxLsAndShortcutIntentOpensAFolder() {
        // The BROWSE_TO action with browse_to_path opens the given folder in panel one instead of
        // its stored home.
        RootBrowser activity = start(new Intent("com.valdaza.root.browser.action.BROWSE_TO")
                .putExtra("browse_to_path", new File(left, "docs").getPath()));
        FileBrowser first = activity.getBrowser(0);
        assertEquals(List.of("readme.txt"), names(first));

        // "/" always goes through the root shell: su (the stand-in) runs busybox ls -lAn
        first.browseTo("/");
        assertTrue(names(first).containsAll(List.of("bin", "etc", "tmp", "usr")));
        // The index from names is valid in the adapter's list because names reads that same list
        // in the same order.
        FileEntry etc = first.adapter.getItems().get(names(first).indexOf("etc"));
        assertTrue(etc.isDirectory());
        assertEquals("/etc", etc.getPath());
    }

    private void confirmInPanel(RootBrowser activity, int panel, String source, String item) {
        // The source is always picked in panel one, whatever the target. The action runs when
        // confirm_action is clicked while the target panel is shown, and that panel's folder is
        // where the tests expect the result.
        activity.viewPager.setCurrentItem(0);
        Ui.longPressRow(activity.getBrowser(0).getListView(), source);
        Ui.tapRow(Ui.dialog().getWindow().getDecorView(), item);
        activity.viewPager.setCurrentItem(panel);
        ((Button) activity.findViewById(R.id.confirm_action)).performClick();
    }

    @Test
    public void copyAndMoveLandInTheOtherPanel() throws Exception {
        RootBrowser activity = start(new Intent());
        FileBrowser second = activity.getBrowser(1);

        confirmInPanel(activity, 1, "notes.txt", "Copy");
        // The copy must reach panel two with the same text and leave the source in left.
        Ui.waitFor(() -> names(second).contains("notes.txt"));
        assertEquals("first notes", Ui.read(new File(right, "notes.txt")));
        assertTrue(new File(left, "notes.txt").exists());

        // moving onto the copy asks first, then replaces it and drops the source from panel one
        Ui.write(new File(left, "notes.txt"), "second notes");
        confirmInPanel(activity, 1, "notes.txt", "Move");
        Ui.tapButton(Ui.dialog().getWindow().getDecorView(), "OK");
        Ui.waitFor(() -> !names(activity.getBrowser(0)).contains("notes.txt"));
        assertEquals("second notes", Ui.read(new File(right, "notes.txt")));
        assertFalse(new File(left, "notes.txt").exists());
        assertEquals(List.of("notes.txt", "other.txt"), names(second));
    }

    @Test
    public void copyOntoTheFileItselfKeepsItsBytes() throws Exception {
        // Pointing p2 at left before start puts both panels on one folder, so the copy and the
        // move that follow target the source file itself.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("fb_home_directory_p2", left.getPath()).commit();
        RootBrowser activity = start(new Intent());
        // both panels on one folder; a new file that the first lists and the second not yet
        Ui.write(new File(left, "new.txt"), "fifteen bytes!!");
        activity.getBrowser(0).browseTo(left.getPath());
        confirmInPanel(activity, 1, "new.txt", "Copy");
        Ui.waitFor(() -> names(activity.getBrowser(1)).contains("new.txt"));
        // "fifteen bytes!!" is 15 characters, so any truncation or duplication shows up in this
        // comparison.
        assertEquals("fifteen bytes!!", Ui.read(new File(left, "new.txt")));

        // a move onto the file itself, once the overwrite is agreed, keeps it too
        confirmInPanel(activity, 1, "new.txt", "Move");
        Ui.tapButton(Ui.dialog().getWindow().getDecorView(), "OK");
        // Either a toast or the file dropping out of panel two's listing ends the condition. The
        // content check follows in both cases.
        Ui.waitFor(() -> ShadowToast.getLatestToast() != null || !names(activity.getBrowser(1)).contains("new.txt"));
        assertEquals("fifteen bytes!!", Ui.read(new File(left, "new.txt")));
    }

    @Test
    public void aTarThatStartsWithItsOwnFolderExtracts() throws Exception {
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(new File(left, "pack.tar")))) {
            // The archive opens with a ./ folder entry before ./a.txt, the layout the test's name
            // describes.
            tar.putArchiveEntry(new TarArchiveEntry("./"));
            tar.closeArchiveEntry();
            TarArchiveEntry entry = new TarArchiveEntry("./a.txt");
            // The size must equal the 6 bytes of "tarred" written next, since
            // TarArchiveOutputStream rejects an entry whose written byte count differs from its
            // declared size.
            entry.setSize(6);
            tar.putArchiveEntry(entry);
            tar.write("tarred".getBytes("UTF-8"));
            tar.closeArchiveEntry();
        }
        RootBrowser activity = start(new Intent());
        activity.getBrowser(0).browseTo(left.getPath());
        confirmInPanel(activity, 1, "pack.tar", "Extract");
        // Extracting pack.tar is expected to create a pack folder in right, named after the
        // archive without its extension. a.txt sits directly inside it, with the ./ prefix gone.
        Ui.waitFor(() -> ShadowToast.getLatestToast() != null || names(activity.getBrowser(1)).contains("pack"));
        assertEquals("tarred", Ui.read(new File(right, "pack/a.txt")));
    }

    @Test
    public void severalFilesMoveAndAZipExtractsIntoAFolder() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(left, "pack.zip")))) {
            // The entry sits under inner/, so extraction must recreate that subfolder inside the
            // new pack folder.
            zip.putNextEntry(new ZipEntry("inner/a.txt"));
            zip.write("zipped".getBytes("UTF-8"));
        }
        RootBrowser activity = start(new Intent());
        FileBrowser first = activity.getBrowser(0);
        first.browseTo(left.getPath());

        confirmInPanel(activity, 1, "pack.zip", "Extract");
        Ui.waitFor(() -> names(activity.getBrowser(1)).contains("pack"));
        assertEquals("zipped", Ui.read(new File(right, "pack/inner/a.txt")));

        // Two long presses with Select mark notes.txt and pack.zip. The long press inside
        // confirmInPanel then reopens the dialog to reach Move selected.
        activity.viewPager.setCurrentItem(0);
        Ui.longPressRow(first.getListView(), "notes.txt");
        Ui.tapRow(Ui.dialog().getWindow().getDecorView(), "Select");
        Ui.longPressRow(first.getListView(), "pack.zip");
        Ui.tapRow(Ui.dialog().getWindow().getDecorView(), "Select");
        confirmInPanel(activity, 1, "pack.zip", "Move selected");
        Ui.waitFor(() -> names(activity.getBrowser(1)).containsAll(List.of("notes.txt", "pack.zip")));
        // After the move only docs remains in panel one, and the moved notes keep their original
        // text.
        assertEquals(List.of("docs"), names(first));
        assertEquals("first notes", Ui.read(new File(right, "notes.txt")));
    }
}
