/*
 * Tests the text editor, the GIF viewer, the two SQLite screens and sharing through the file
 * action menu by opening real files in Robolectric. The editor test checks editing, saving with a
 * backup and resizing the text. The binary manifest, copied from the Android framework jar on the
 * test classpath, must show up as decoded XML in read-only mode. The GIF test uses a small image
 * built with ImageIO in the two viewer modes and also decodes it directly. The database test uses
 * a database made with SQLiteDatabase. The share test checks the content Uri handed to the share
 * chooser against the manifest's FileProvider.
 */
package com.valdaza.file.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.file.manager.actions.menu.FileActionMenu;
import com.valdaza.file.manager.browser.FileEntry;
import com.valdaza.file.manager.sqlite.SqliteTableViewer;
import com.valdaza.file.manager.sqlite.TableListActivity;
import com.valdaza.file.manager.texteditor.TextEditor;
import com.valdaza.file.manager.viewer.GifDecoder;
import com.valdaza.file.manager.viewer.GifView;
import com.valdaza.file.manager.viewer.GifViewer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;

/** The text editor, the GIF viewer, the SQLite viewers and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    /**
     * Each test gets its own folder, deleted afterwards, so saved files and backups never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void editorSavesAnEditAndKeepsABackup() throws Exception {
        // With the backup preference on, saving must first keep the old contents beside the file.
        File file = Ui.write(tmp.newFile("build.prop"), "ro.debuggable=0\n");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("fb_save_backup_on_file_edit", true).commit();
        TextEditor editor = Robolectric.buildActivity(TextEditor.class,
                new Intent().setData(Uri.fromFile(file))).setup().get();
        EditText text = editor.findViewById(R.id.editText);
        // The file loads in the background, so the test waits for its text. An enabled field means
        // it can be edited, unlike the decoded manifest below.
        Ui.waitFor(() -> text.getText().toString().equals("ro.debuggable=0\n"));
        assertTrue(text.isEnabled());

        text.setText("ro.debuggable=1\n");
        // Any change marks the title with a leading asterisk until the next save.
        assertEquals("* build.prop", editor.getActionBar().getTitle());
        // Menu item id 1 saves the file. The save finishes in the background, so the test waits
        // for the asterisk to drop.
        editor.onOptionsItemSelected(new RoboMenuItem(1));
        Ui.waitFor(() -> "build.prop".equals(editor.getActionBar().getTitle()));
        assertEquals("ro.debuggable=1\n", Ui.read(file));
        // The backup has the file's path plus .bak and holds the text from before the edit.
        assertEquals("ro.debuggable=0\n", Ui.read(new File(file.getPath() + ".bak")));

        editor.onOptionsItemSelected(new RoboMenuItem(2));
        // Menu item id 2 must leave a text size of 9 scaled pixels. Dividing the pixel size by
        // scaledDensity gives that figure, within 0.01.
        assertEquals(9f, text.getTextSize() / editor.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void editorShowsABinaryManifestDecodedInViewMode() throws Exception {
        File manifest = new File(tmp.newFolder("apk"), "AndroidManifest.xml");
        String jar = null;
        // Takes the last classpath entry containing android-all, the Android framework jar, to get
        // a real compiled manifest. If no entry matches, jar stays null and opening it fails.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.contains("android-all")) jar = entry;
        }
        try (JarFile android = new JarFile(jar); InputStream in = android.getInputStream(android.getEntry("AndroidManifest.xml"))) {
            Files.copy(in, manifest.toPath());
        }
        TextEditor editor = Robolectric.buildActivity(TextEditor.class,
                new Intent().setData(Uri.fromFile(manifest))).setup().get();
        EditText text = editor.findViewById(R.id.editText);
        Ui.waitFor(() -> text.getText().length() > 0);
        // A disabled field shows that a binary manifest opens read-only, in view mode.
        assertFalse(text.isEnabled());
        String xml = text.getText().toString();
        assertTrue(xml, xml.contains("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""));
        assertTrue(xml.contains("package=\"android\""));
        assertTrue(xml.contains("</manifest>"));
    }

    @Test
    public void gifOpensFrameByFrameOrInTheWebView() throws Exception {
        // The 8 by 6 image has three blocks: red where x is below 4, and on the right half blue
        // above y 3 and green below. For example, pixel (1,1) is red, (6,1) is blue and (6,5) is
        // green.
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 8; x++) image.setRGB(x, y, x < 4 ? 0xFF0000 : y < 3 ? 0x0000FF : 0x00FF00);
        }
        File gif = new File(tmp.getRoot(), "flag.gif");
        // ImageIO.write returns false when no GIF writer is available, so the assertion keeps a
        // missing file from failing later and less clearly.
        assertTrue(ImageIO.write(image, "gif", gif));

        // With the view extra set, the activity hosts a GifView as the first child of its content
        // layout. Without the extra it hosts a WebView, as tested below.
        GifViewer viewer = Robolectric.buildActivity(GifViewer.class,
                new Intent().setData(Uri.fromFile(gif)).putExtra("view", 152)).setup().get();
        GifView view = (GifView) ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The view is drawn into a throwaway bitmap on each poll until its loadState reaches 2.
        Ui.waitFor(() -> {
            view.draw(new Canvas(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
            return view.loadState == 2;
        });
        assertEquals(2, view.mode);

        // Decoding the same file directly must give one frame of width 8 with the three blocks'
        // colors. The alpha byte is FF because the source image is opaque RGB.
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new FileInputStream(gif)));
        assertEquals(8, decoder.width);
        assertEquals(1, decoder.getFrameCount());
        Bitmap frame = decoder.getFrame(0);
        assertEquals(0xFFFF0000, frame.getPixel(1, 1));
        assertEquals(0xFF0000FF, frame.getPixel(6, 1));
        assertEquals(0xFF00FF00, frame.getPixel(6, 5));

        GifViewer web = Robolectric.buildActivity(GifViewer.class, new Intent().setData(Uri.fromFile(gif))).setup().get();
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // In web mode the WebView is given the file as a file URL built from its path.
        assertEquals("file://" + gif.getPath(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void databaseListsItsTablesAndShowsATable() throws Exception {
        File db = new File(tmp.getRoot(), "contacts.db");
        try (SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null)) {
            // people gets two rows, with Bob's phone left NULL; notes stays empty. This tests both
            // the table list and how a null cell is shown.
            sql.execSQL("CREATE TABLE people (name TEXT, phone TEXT)");
            sql.execSQL("CREATE TABLE notes (body TEXT)");
            sql.execSQL("INSERT INTO people VALUES ('Ann', '555-1'), ('Bob', NULL)");
        }
        TableListActivity tables = Robolectric.buildActivity(TableListActivity.class,
                new Intent().putExtra("database", db.getPath())).setup().get();
        ListView list = tables.findViewById(R.id.tables);
        Ui.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount()); // with Android's android_metadata
        Ui.tapRow(list, "people");

        // Robolectric records the intent instead of starting the activity, so the test builds the
        // table viewer from that recorded intent.
        Intent open = shadowOf(tables).getNextStartedActivity();
        SqliteTableViewer viewer = Robolectric.buildActivity(SqliteTableViewer.class, open).setup().get();
        // The action bar title is the database file's name, not the table's.
        assertEquals("contacts.db", viewer.getSupportActionBar().getTitle());
        // tableFragments is static, so the test waits until at least one page has been created.
        Ui.waitFor(() -> SqliteTableViewer.tableFragments.size() >= 1);
        View pages = viewer.findViewById(R.id.pager);
        ListView names = Ui.find(pages, ListView.class, "Ann");
        // The first page lists the two names in insertion order, so Bob is at position 1.
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("Bob", names.getAdapter().getItem(1));
        ((androidx.viewpager.widget.ViewPager) pages).setCurrentItem(1);
        // Moving to the second page must show Bob's missing phone as the text NULL.
        Ui.waitFor(() -> Ui.find(pages, ListView.class, "NULL") != null);
    }

    @Test
    public void shareHandsOutAFileProviderUri() throws Exception {
        // "shared bytes" is 12 characters of ASCII, so the provider must report a size of 12.
        File file = Ui.write(new File(tmp.getRoot(), "share.txt"), "shared bytes");
        // the provider as the manifest declares it
        Robolectric.buildContentProvider(com.jrummyapps.android.files.FileProvider.class)
                .create(RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(
                        "com.jrummyapps.rominstaller.fileprovider", android.content.pm.PackageManager.GET_META_DATA));
        TextEditor activity = Robolectric.buildActivity(TextEditor.class,
                new Intent().setData(Uri.fromFile(file))).setup().get();
        // Any activity can host the action menu. The editor is used here as the context, and Share
        // is chosen from the menu's dialog.
        new FileActionMenu(activity).show(new FileEntry(file));
        Ui.tapRow(Ui.dialog().getWindow().getDecorView(), "Share");

        // The started activity is a chooser, and the SEND intent sits inside its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content Uri under the manifest's provider authority rather than a
        // raw file Uri.
        assertEquals("content", uri.getScheme());
        assertEquals("com.jrummyapps.rominstaller.fileprovider", uri.getAuthority());
        // Querying the Uri must return the display name, the byte size and a _data column, and
        // reading it must give back the file's bytes.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("share.txt", cursor.getString(cursor.getColumnIndex("_display_name")));
            assertEquals(12, cursor.getLong(cursor.getColumnIndex("_size")));
            assertTrue(cursor.getColumnIndex("_data") >= 0);
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("shared bytes", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
