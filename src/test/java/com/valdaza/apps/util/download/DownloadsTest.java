/*
 * Exercises DownloadTask, DownloadService, the download notifications, the download history
 * database, and the screens that cancel and manage downloads. setUp starts StubServer, mounts
 * external storage with StatFs figures, creates the download directory and sets up
 * PicassoProvider. Files fetched from ROMS are checked byte for byte against the copies under
 * DATA. Progress is observed through the Events listener, and each wait goes through await, which
 * idles the main looper while downloads run on other threads. The cancel test uses its own
 * loopback HTTP server, which sends slowly enough to act mid-download.
 */
package com.valdaza.apps.util.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;
import com.valdaza.apps.util.download.activities.CancelDownloadActivity;
import com.valdaza.apps.util.download.activities.ManageDownloadsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog.AlertDialog;
import file.util.FileUtils;
import file.util.StoragePaths;
import server.StubServer;

/** The download jobs, run against the server stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Base URL the server answers for; the same files sit on disk under DATA.
     */
    static final String ROMS = "https://downloads.example/roms/";
    /**
     * A relative path, resolved against the working directory the tests run from.
     */
    static final File DATA = new File("stubs/server/data/downloads.example/roms");

    Application app;
    File dir;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage path, so StatFs queries on it return
        // these figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        dir = StoragePaths.storageChild(StoragePaths.downloadDir);
        dir.mkdirs();
        // as Android does for the manifest's providers
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jrummyapps.rominstaller.com.squareup.picasso");
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of about 20 ms, roughly 20 seconds; the final idle and check let a
        // condition met on the last round still pass.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : notifications()) {
            // Each entry reads title: text, for example Test ROM: Downloads finished.
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    /** Records what a task reports to its listener. */
    static class Events implements DownloadTask.DownloadListener {
        /**
         * Filled from the download thread and read by the test only after ended is seen.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * volatile so the test thread's await sees the download thread's write without a lock.
         */
        volatile boolean ended;

        public void onCancelled(DownloadInfo info) { seen.add("cancelled " + info.getName()); ended = true; }
        public void onProgress(DownloadInfo info, int progress) { }
        public void onStarted(DownloadInfo info, int curIndex, List<DownloadInfo> all) { seen.add("started " + curIndex + "/" + all.size()); }
        /**
         * A finish ends the wait only when it succeeded; a failed finish leaves ended false.
         */
        public void onFinished(DownloadInfo info, boolean succeeded) { seen.add("finished " + succeeded); ended = succeeded; }
        public void onError(DownloadInfo info, int errorCode) { seen.add("error " + errorCode); ended = true; }
    }

    @Test
    public void downloadsTwoFilesThroughTheServiceWithTheirNotificationAndHistory() throws Exception {
        File rom = new File(dir, "testrom-1.0.zip"), addon = new File(dir, "gapps-small.zip");
        // Names, URLs and paths match by index; with withDefaults the task is handed to
        // DownloadService rather than run in place.
        new DownloadTask(new String[]{"Test ROM", "Small GApps"},
                new String[]{ROMS + "testrom-1.0.zip", ROMS + "gapps-small.zip"},
                new String[]{rom.getPath(), addon.getPath()}, null).withDefaults(app).start();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Start id 1 with no flags; the service runs the queued task.
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
        // getAllTasks empties once the task is done, so this waits for both files and for the
        // task's end.
        await(() -> addon.exists() && DownloadTask.getAllTasks().isEmpty());
        // the service heard the task's finish broadcast and stops itself a second later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(shadowOf(service).isStoppedBySelf());

        assertArrayEquals(bytes(new File(DATA, "testrom-1.0.zip")), bytes(rom));
        assertArrayEquals(bytes(new File(DATA, "gapps-small.zip")), bytes(addon));
        // Data goes first to a .download file, which is gone once the download completes.
        assertFalse(new File(rom.getPath() + ".download").exists());
        // A single notification, titled with the first file's name, covers the whole batch.
        assertEquals(Arrays.asList("Test ROM: Downloads finished"), notificationTexts());
        List<DownloadDatabase.DownloadRecord> done = DownloadDatabase.loadDownloads(new DownloadDatabase(app), "FINISHED");
        assertEquals(2, done.size());
        // The second history row is the second file, with its full length recorded.
        assertEquals("Small GApps", done.get(1).name);
        assertEquals(addon.length(), done.get(1).length);
    }

    @Test
    public void resumesADownloadCutOffHalfWay() throws Exception {
        byte[] whole = bytes(new File(DATA, "testrom-1.0.zip"));
        File rom = new File(dir, "testrom-1.0.zip");
        // Half the bytes as a partial file: for a length of 1001 that is 500, leaving 501 to
        // fetch.
        Files.write(new File(rom.getPath() + ".download").toPath(), Arrays.copyOf(whole, whole.length / 2));
        // a viewer for zips is installed: the finished notification opens the file through the app's provider
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ZipViewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, new IntentFilter(Intent.ACTION_VIEW, "application/zip"));
        Events events = new Events();
        // The fourth argument is the whole file's MD5, so the resumed result is verified end to
        // end.
        DownloadInfo info = new DownloadInfo("Test ROM", ROMS + "testrom-1.0.zip", rom.getPath(), "db6c8e63cee2e04bc8c47e678b9f6e6a");
        new DownloadTask(info).withNotification(app).withListener(events).start();
        await(() -> events.ended);
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // A content URI, not a file URI, because the notification hands the file to another app.
        assertEquals("content", tap.getData().getScheme());

        assertEquals(Arrays.asList("started 1/1", "finished true"), events.seen);
        // The joined file equals the original byte for byte, so the resume appended at the right
        // offset.
        assertArrayEquals(whole, bytes(rom));
        // only the second half came over the wire
        assertEquals(whole.length - whole.length / 2, info.downloadedBytes);
    }

    @Test
    public void aWrongMd5FailsWithItsErrorAndKeepsNoFile() throws Exception {
        File rom = new File(dir, "testrom-1.0.zip");
        Events events = new Events();
        // The MD5 is valid hex but does not match the served file.
        new DownloadTask(new DownloadInfo("Test ROM", ROMS + "testrom-1.0.zip", rom.getPath(), "0123456789abcdef0123456789abcdef"))
                .withNotification(app).withListener(events).start();
        await(() -> events.ended);

        assertEquals(Arrays.asList("started 1/1", "error 2"), events.seen);
        // After the mismatch, neither the final file nor the partial one is left.
        assertFalse(rom.exists());
        assertFalse(new File(rom.getPath() + ".download").exists());
        assertEquals(Arrays.asList("Test ROM: Download failed"), notificationTexts());
    }

    @Test
    public void aMissingFileOnTheServerIsReportedWithItsCode() throws Exception {
        Events events = new Events();
        new DownloadTask(new DownloadInfo("Gone", ROMS + "gone.zip", new File(dir, "gone.zip").getPath(), null))
                .withMaxRetries(1).withListener(events).start();
        await(() -> events.ended);
        // No finished event: a file missing on the server goes straight to onError.
        assertEquals(Arrays.asList("started 1/1", "error 8"), events.seen);
    }

    /** Serves one big file slowly, so a download is still running while the test acts. */
    static String slowServer() throws Exception {
        // Port 0 takes any free loopback port; the URL is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Announces 1,000,000 bytes and sends 1000 blocks of 1000 zero bytes, 20 ms apart,
            // about 20 seconds in all.
            exchange.sendResponseHeaders(200, 1_000_000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 1000; i++) {
                    out.write(new byte[1000]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception ignored) {
            }
            // Reached also after a failed write, since the catch swallows the error when the
            // client disconnects, for instance on cancel.
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/big.zip";
    }

    @Test
    public void cancelsADownloadFromItsProgressNotification() throws Exception {
        Events events = new Events();
        DownloadTask task = new DownloadTask(new DownloadInfo("Big", slowServer(), new File(dir, "big.zip").getPath(), null))
                .withNotification(app).withListener(events);
        task.start();
        // Waits until bytes have arrived, so the cancel hits a running download.
        await(() -> task.getCurrentInfo() != null && task.getCurrentInfo().downloadedBytes > 0);

        Notification progress = notifications().get(0);
        // The progress notification's tap intent opens CancelDownloadActivity, which asks for
        // confirmation.
        Intent tap = shadowOf(progress.contentIntent).getSavedIntent();
        Robolectric.buildActivity(CancelDownloadActivity.class, tap).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel the download of Big?", dialog.getMessageView().getText().toString());
        dialog.getPositiveButton().performClick();
        await(() -> events.ended && DownloadTask.getAllTasks().isEmpty());

        // Counted with frequency, so a repeated cancelled event would fail the test.
        assertEquals(1, Collections.frequency(events.seen, "cancelled Big"));
        // No file is left at the target path.
        assertFalse(new File(dir, "big.zip").exists());
        assertTrue(notificationTexts().contains("Big: Download cancelled"));
    }

    @Test
    public void cancelOfADownloadThatIsGoneShowsAToastAndTheManageScreen() {
        // No running download has notification id 12345.
        Intent intent = new Intent(app, CancelDownloadActivity.class).putExtra("com.valdaza.apps.NOTIFICATION_ID", 12345);
        CancelDownloadActivity activity = Robolectric.buildActivity(CancelDownloadActivity.class, intent).setup().get();
        assertEquals("The download is no longer running", ShadowToast.getTextOfLatestToast());
        assertEquals(ManageDownloadsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(com.jrummyapps.ui.R.id.title);
            // Header rows are plain TextViews with no title child, so their own text is used;
            // download rows join title, host and details.
            rows.add(title != null
                    ? title.getText() + " | " + ((TextView) row.findViewById(com.jrummyapps.ui.R.id.host)).getText()
                    + " | " + ((TextView) row.findViewById(com.jrummyapps.ui.R.id.details)).getText()
                    : ((TextView) row).getText().toString());
        }
        return rows;
    }

    /**
     * Matches the item by its text rather than its position, and throws AssertionError when none
     * matches.
     */
    static void clickItem(AlertDialog dialog, String item) {
        ListView items = dialog.findViewById(com.jrummyapps.ui.R.id.k);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(((AlertDialog.ListItem) items.getAdapter().getItem(i)).text)) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void manageScreenListsDownloadsAndRemovesOne() throws Exception {
        File rom = new File(dir, "testrom-1.0.zip");
        // Only the first record's file exists on disk; the second points at a missing file, which
        // changes the actions the screen offers.
        Files.copy(new File(DATA, "testrom-1.0.zip").toPath(), rom.toPath());
        DownloadDatabase db = new DownloadDatabase(app);
        db.open(true);
        db.insertDownload("Test ROM", ROMS + "testrom-1.0.zip", rom.getPath(), "FINISHED", false, rom.length(), 1, 2000);
        db.insertDownload("Small GApps", ROMS + "gapps-small.zip", new File(dir, "gapps-small.zip").getPath(), "FINISHED", false, 6025, 1, 1000);
        db.close();

        ManageDownloadsActivity activity = Robolectric.buildActivity(ManageDownloadsActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // A header row plus the two records.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("COMPLETED",
                "Test ROM | downloads.example | " + FileUtils.humanReadableSize(rom.length()) + " " + rom.getPath(),
                "Small GApps | downloads.example | " + FileUtils.humanReadableSize(6025) + " " + new File(dir, "gapps-small.zip").getPath()), rows(list));

        // the file that is gone offers Remove / Re-Download; Re-Download starts the service again
        list.performItemClick(null, 2, 2);
        clickItem((AlertDialog) ShadowDialog.getLatestDialog(), "Re-Download");
        Intent again = shadowOf(app).getNextStartedService();
        // The re-download carries its DownloadInfo list in an extra under this key.
        DownloadInfo info = again.<DownloadInfo>getParcelableArrayListExtra("com.valdaza.apps.EXTRA_DOWNLOAD_LIST").get(0);
        assertEquals(ROMS + "gapps-small.zip", info.url);

        // the file that is there offers Open / Remove / Delete; Open hands it on through the
        // app's provider, as a file address may not leave the app; Remove keeps the file
        list.performItemClick(null, 1, 1);
        clickItem((AlertDialog) ShadowDialog.getLatestDialog(), "Open");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", open.getData().getScheme());
        // The read grant lets the receiving app open the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        list.performItemClick(null, 1, 1);
        clickItem((AlertDialog) ShadowDialog.getLatestDialog(), "Remove");
        // Remove drops the row and its history record but keeps the file on disk.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, DownloadDatabase.loadDownloads(db, null).size());
        assertTrue(rom.exists());
    }

    @Test
    public void anEmptyManageScreenShowsItsDialogAndOkLeaves() throws Exception {
        ManageDownloadsActivity activity = Robolectric.buildActivity(ManageDownloadsActivity.class).setup().get();
        // The dialog appears only after the empty history has loaded, hence the wait.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There are no current or saved downloads.", dialog.getMessageView().getText().toString());
        // Exactly one dialog has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.getPositiveButton().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fetchesAPageFromTheServer() {
        assertEquals("Hello from the page server\n", PageFetcher.fetchPage("https://downloads.example/pages/hello.txt"));
        // A missing page yields an empty string.
        assertEquals("", PageFetcher.fetchPage("https://downloads.example/pages/missing.txt"));
    }

    @Test
    public void historyKeepsTheLastRowOfEachFileAndFiltersByStatus() {
        DownloadDatabase db = new DownloadDatabase(app);
        db.open(true);
        // Two rows share the path /sdcard/a.zip; the history keeps only the later one.
        db.insertDownload("a", "https://x.example/a.zip", "/sdcard/a.zip", "FAILED", false, 1, 1, 2);
        db.insertDownload("a again", "https://x.example/a.zip", "/sdcard/a.zip", "FINISHED", false, 1, 3, 4);
        db.insertDownload("b", "https://x.example/b.zip", "/sdcard/b.zip", "CANCELLED", false, 1, 5, 6);
        // Ids count from 1, so three inserts leave 3.
        assertEquals(3, db.getLastId());
        db.close();

        List<DownloadDatabase.DownloadRecord> all = DownloadDatabase.loadDownloads(db, null);
        // One row per file path: "a again" replaces the FAILED row for a.zip.
        assertEquals(2, all.size());
        assertEquals("a again", all.get(0).name);
        assertEquals("b", all.get(1).name);
        assertEquals(1, DownloadDatabase.loadDownloads(db, "CANCELLED").size());
        // A status no row has gives an empty list.
        assertEquals(0, DownloadDatabase.loadDownloads(db, "DOWNLOADING").size());
    }

    @Test
    public void hostsAreTakenFromHttpAndHttpsUrls() {
        assertEquals("www.downloads.example", DownloadInfo.extractHost("https://downloads.example/roms/a.zip"));
        assertEquals("www.example.org", DownloadInfo.extractHost("http://www.example.org/a.zip"));
        // The name defaults to the URL's last path segment.
        assertEquals("a.zip", new DownloadInfo(ROMS + "a.zip").getName());
    }
}
