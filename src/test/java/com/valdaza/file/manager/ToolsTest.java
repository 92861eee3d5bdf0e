/*
 * Drives four screens through Robolectric as a user would, with the Ui helpers doing the taps and
 * the waiting. The settings screen is tested through its folder picker and its archive-type
 * choice. File search is tested through a plain search, the root path over many files, sorting and
 * opening a result. The file picker and the folder-shortcut creator are tested through the data
 * each one hands back. Each test builds its files in a fresh TemporaryFolder or under
 * Robolectric's external storage directory before it starts the activity, because the screens list
 * what is on disk when they open.
 */
package com.valdaza.file.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/** Settings, search, the file picker and the folder shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * JUnit makes a new temporary folder for each test and deletes it afterwards, so files from
     * one test never appear in another's listings.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void settingsPickAPanelHomeAndArchiveTypes() throws Exception {
        // The home folder holds one subfolder and one plain file, so the picker's row count shows
        // whether plain files are left out.
        File home = tmp.newFolder("home");
        tmp.newFolder("home", "music");
        Ui.write(new File(home, "file.txt"), "not a folder");
        // Presetting the second-panel home preference to this folder makes the picker open here
        // instead of at some default location.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("fb_home_directory_p2", home.getPath()).commit();
        RootBrowserPrefs prefs = Robolectric.setupActivity(RootBrowserPrefs.class);

        // The click listener is called directly with its own preference, so no preference row has
        // to be laid out and tapped.
        prefs.getPreferenceScreen().findPreference("second_panel_dir").getOnPreferenceClickListener()
                .onPreferenceClick(prefs.getPreferenceScreen().findPreference("second_panel_dir"));
        View picker = Ui.dialog().getWindow().getDecorView();
        ListView folders = Ui.find(picker, ListView.class, "music");
        // Only music is counted, so the picker lists folders and skips file.txt.
        assertEquals(1, folders.getAdapter().getCount());
        Ui.tapRow(picker, "music");
        Ui.tapButton(picker, "Select");
        String chosen = new File(home, "music").getPath();
        // One selection updates three things: the stored preference, the preference's visible
        // summary, and the static prefsChanged flag.
        assertEquals(chosen, PreferenceManager.getDefaultSharedPreferences(prefs)
                .getString("fb_home_directory_p2", null));
        assertEquals(chosen, prefs.getPreferenceScreen().findPreference("second_panel_dir").getSummary());
        assertTrue(RootBrowserPrefs.prefsChanged);

        prefs.getPreferenceScreen().findPreference("fb_explore_archives").getOnPreferenceClickListener()
                .onPreferenceClick(null);
        View archives = Ui.dialog().getWindow().getDecorView();
        Ui.tapRow(archives, "Tar");
        Ui.tapButton(archives, "OK");
        // The default passed to getBoolean is true, so the assertion fails if the key was never
        // written; tapping Tar and then OK must store false.
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("fb_explore_tar_files", true));
    }

    @Test
    public void searchFindsFilesByNameSortsThemAndOpensOne() throws Exception {
        // Two names contain report in different cases and sit at different depths, and notes.txt
        // does not match, so two results prove the search is recursive and ignores case.
        File root = tmp.newFolder("search");
        Ui.write(new File(root, "a/Report-2023.txt"), "small");
        Ui.write(new File(root, "b/c/old_report.txt"), "a larger file");
        Ui.write(new File(root, "b/notes.txt"), "no");
        FileSearch search = Robolectric.buildActivity(FileSearch.class,
                new Intent().putExtra("search_path", root.getPath())).setup().get();
        ListView results = search.findViewById(R.id.search_results);

        ((TextView) search.findViewById(R.id.search_input)).setText("REPORT");
        // Results arrive from background work, so the test polls until the adapter holds exactly
        // the two matches.
        Ui.waitFor(() -> results.getAdapter().getCount() == 2);
        assertEquals("old_report.txt", Ui.label(results.getAdapter().getItem(0)));

        search.showSortDialog();
        // old_report.txt holds 13 bytes and Report-2023.txt holds 5, so largest-first keeps
        // old_report.txt on top.
        Ui.tapRow(Ui.dialog().getWindow().getDecorView(), "Size (largest first)");
        assertEquals("old_report.txt", Ui.label(results.getAdapter().getItem(0)));
        // Tapping a result opens an action dialog, and choosing Open must start the text editor
        // with the file's path as its data.
        Ui.tapRow(search.findViewById(android.R.id.content), "Report-2023.txt");
        Ui.tapRow(Ui.dialog().getWindow().getDecorView(), "Open");
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals("com.valdaza.file.manager.texteditor.TextEditor", opened.getComponent().getClassName());
        assertEquals(new File(root, "a/Report-2023.txt").getPath(), opened.getData().getPath());
    }

    @Test
    public void rootSearchReadsLargeFindOutputWithoutHanging() throws Exception {
        File root = tmp.newFolder("many");
        // There are 1200 names of 60 characters each, so the names alone exceed 70 KB before the
        // path prefixes are added, more than a typical pipe buffer. This makes the root search
        // read a large stream of find output.
        for (int i = 0; i < 1200; i++) {
            new File(root, String.format("match-%04d-with-a-rather-long-file-name-to-fill-the-pipe.log", i)).createNewFile();
        }
        FileSearch search = Robolectric.buildActivity(FileSearch.class,
                new Intent().putExtra("search_path", root.getPath())).setup().get();
        // as the device's app user this folder would be unreadable: the search goes through su + find
        Field noReadAccess = FileSearch.class.getDeclaredField("noReadAccess");
        // noReadAccess is private, so reflection sets it to force the root branch on a folder the
        // JVM could otherwise read directly.
        noReadAccess.setAccessible(true);
        noReadAccess.set(search, true);
        ListView results = search.findViewById(R.id.search_results);
        ((TextView) search.findViewById(R.id.search_input)).setText("match");
        // If the reading hangs or drops entries, the count never reaches 1200 and waitFor fails
        // after its 60-second limit.
        Ui.waitFor(() -> results.getAdapter().getCount() == 1200);
    }

    @Test
    public void pickerReturnsTheChosenFile() throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        File picked = Ui.write(new File(sdcard, "Download/photo.txt"), "x");
        // ACTION_GET_CONTENT with the wildcard type makes FilePicker accept any file and return it
        // as a result instead of opening it.
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        ActivityController<FilePicker> controller = Robolectric.buildActivity(FilePicker.class, request).setup();
        View dialog = Ui.dialog().getWindow().getDecorView();
        // The first tap enters the Download folder and the second picks the file. The dialog view
        // is reused because both lists live in the same dialog.
        Ui.tapRow(dialog, "Download");
        Ui.tapRow(dialog, "photo.txt");
        FilePicker picker = controller.get();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is a file Uri built from the picked path.
        assertEquals(Uri.fromFile(picked), shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void folderShortcutAsksTheLauncherForABrowseToShortcut() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        // The folder must exist so that it appears as a row in the picker dialog.
        folder.mkdirs();
        FolderShortcut activity = Robolectric.buildActivity(FolderShortcut.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        View dialog = Ui.dialog().getWindow().getDecorView();
        Ui.tapRow(dialog, "Music");
        Ui.tapButton(dialog, "Select");

        // The shortcut is requested by broadcast, so the first broadcast sent by the application
        // is inspected.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        assertEquals("Music", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The installed shortcut reopens RootBrowser with the BROWSE_TO action and the folder path
        // as an extra, and the shortcut is named after the folder.
        assertEquals("com.valdaza.root.browser.action.BROWSE_TO", shortcut.getAction());
        assertEquals(folder.getPath(), shortcut.getStringExtra("browse_to_path"));
        assertEquals(RootBrowser.class.getName(), shortcut.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
