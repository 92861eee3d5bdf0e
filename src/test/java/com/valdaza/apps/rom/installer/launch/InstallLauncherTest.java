/*
 * Tests downloads from start to finish: a ROM package chosen on the details screen, a zip URL
 * typed in settings, and direct InstallLauncher calls. Each test checks the files written under
 * the downloads folder and the intent handed on when they finish. A download starts
 * DownloadService. runDownloads runs that service by hand, waits until DownloadTask holds no tasks
 * and the "Downloads finished" notification exists, then returns the intent behind that
 * notification's tap. setUp reuses RomListTest's setup and points RomUtils.downloadsDir at
 * external storage, so every test writes to one known folder whose files are compared with those
 * under DATA.
 */
package com.valdaza.apps.rom.installer.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.Preference;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.FlashImageActivity;
import com.valdaza.apps.rom.installer.activities.RomDetailsActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallQueueActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerPreferences;
import com.valdaza.apps.rom.installer.content.RomDetailsTest;
import com.valdaza.apps.rom.installer.content.RomListTest;
import com.valdaza.apps.rom.installer.fragments.RomInstallerPreferencesFragment;
import com.valdaza.apps.rom.installer.util.RomUtils;
import com.valdaza.apps.util.download.DownloadService;
import com.valdaza.apps.util.download.DownloadTask;

import app.dialog.AlertDialog;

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
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Downloads started from the ROM details and from settings, handed on when they finish. */
@RunWith(RobolectricTestRunner.class)
public class InstallLauncherTest {

    /**
     * Local folder holding the expected bytes. A download under downloads.example/roms must match
     * its namesake here.
     */
    static final File DATA = new File("stubs/server/data/downloads.example/roms");
    /**
     * The extra on the service start intent that carries the intent to run once the downloads
     * finish; finishIntentOf reads it.
     */
    static final String FINISH = "com.valdaza.apps.FINISH_DOWNLOAD_INTENT";

    Application app;
    String dir;

    @Before
    public void setUp() throws Exception {
        // Reuses the list test's setup: the server is started and the static manifest and icon
        // caches are cleared.
        new RomListTest().setUp();
        app = RuntimeEnvironment.getApplication();
        // Granted so the app is permitted to post the finish notification that finished() looks
        // for.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with registered stats of 100000 blocks in total, 50000 free and 50000
        // available, so a space check sees room for the downloads.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // the folder settings would pick; the class keeps the first test's storage otherwise
        dir = Environment.getExternalStorageDirectory() + "/romtoolbox/downloads/";
        // The path ends with a slash, so file paths below are built as dir plus host and path, for
        // example dir + "downloads.example/roms/testrom-1.0.zip".
        RomUtils.downloadsDir = dir;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the download service the task started until its tasks end; returns the finish notification's intent. */
    private Intent runDownloads() throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the service is built from
        // the exact intent the app started. It is then given a start command with flags 0 and
        // startId 1, which makes its tasks run.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // Both checks are needed: the task list can empty before the notification is posted.
        RomListTest.waitFor(() -> DownloadTask.getAllTasks().isEmpty() && finished() != null);
        // Two more seconds of looper time let the remaining posted work finish before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getSavedIntent unwraps the Intent held by the notification's PendingIntent.
        return shadowOf(finished().contentIntent).getSavedIntent();
    }

    private Notification finished() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : all) {
            // Matches on the text extra only. String.valueOf turns a missing text into "null", so
            // a notification without text is skipped instead of throwing.
            if ("Downloads finished".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void aRomPackageWithItsKernelDownloadsAndOpensTheInstallQueue() throws Exception {
        // Returns the details screen for the Cyanide ROM.
        RomDetailsActivity details = RomDetailsTest.openCyanide();
        ViewGroup items = details.findViewById(R.id.items_container);
        // Child 3 of the items container is the 2.1 nightly package, as the file names asserted
        // below show. Clicking its title opens the action popup.
        items.getChildAt(3).findViewById(R.id.item_title_layout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup actions = popup.getContentView().findViewById(R.id.f0);
        assertEquals("Download", ((TextView) actions.getChildAt(0).findViewById(R.id.g0)).getText().toString());
        actions.getChildAt(0).performClick();

        // one choice per module group (the first source is checked), then the optional downloads
        AlertDialog kernel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Kernel", kernel.getTitleView().getText().toString());
        assertEquals("Stock kernel", kernel.getItems().get(0).text);
        // Accepting keeps the first source, Stock kernel, which is why stock-kernel.zip is
        // downloaded along with the ROM.
        kernel.getPositiveButton().performClick();
        // After the group choice a second dialog lists the optional downloads. It is skipped, so
        // Google apps (mini) is not fetched.
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Google apps (mini)", optional.getItems().get(0).text);
        optional.findViewById(R.id.H).performClick(); // Skip

        Intent tap = runDownloads();
        String rom = dir + "downloads.example/roms/cyanide-2.1-nightly-mako.zip";
        String kernelZip = dir + "downloads.example/roms/stock-kernel.zip";
        // Byte-for-byte comparison with the DATA copies shows that both files arrived whole.
        assertArrayEquals(bytes(DATA + "/cyanide-2.1-nightly-mako.zip"), bytes(rom));
        assertArrayEquals(bytes(DATA + "/stock-kernel.zip"), bytes(kernelZip));

        assertEquals(RomInstallQueueActivity.class.getName(), tap.getComponent().getClassName());
        // romnames follows download order: the ROM first, then the kernel.
        assertArrayEquals(new String[] {"Cyanide 2.1 nightly", "Stock kernel"}, tap.getStringArrayExtra("romnames"));
        // The queue is started from the very intent the notification holds.
        RomInstallQueueActivity queue = Robolectric.buildActivity(RomInstallQueueActivity.class, tap).setup().get();
        idle();
        ListView list = queue.findViewById(android.R.id.list);
        String shown = texts(list);
        // texts joins every TextView under the list with newlines, so the two names must appear as
        // consecutive lines.
        assertTrue(shown, shown.contains("Cyanide 2.1 nightly\nStock kernel\n"));
    }

    @Test
    public void aZipUrlTypedInSettingsDownloadsAndOpensTheInstallQueue() throws Exception {
        RomInstallerPreferences activity = Robolectric.setupActivity(RomInstallerPreferences.class);
        idle();
        RomInstallerPreferencesFragment fragment = (RomInstallerPreferencesFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        Preference item = fragment.findPreference("download_zip");
        // The handler is called directly and must report the click as handled.
        assertTrue(fragment.onPreferenceClick(item));
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        input.getInputField().setText("https://downloads.example/roms/testrom-1.0.zip");
        input.getPositiveButton().performClick();

        Intent tap = runDownloads();
        String path = dir + "downloads.example/roms/testrom-1.0.zip";
        assertArrayEquals(bytes(DATA + "/testrom-1.0.zip"), bytes(path));
        assertEquals(RomInstallQueueActivity.class.getName(), tap.getComponent().getClassName());
        // With no manifest behind the URL, the file name is used as the ROM name.
        assertArrayEquals(new String[] {"testrom-1.0.zip"}, tap.getStringArrayExtra("romnames"));
        assertArrayEquals(new String[] {path}, tap.getStringArrayExtra("rompaths"));
    }

    private Intent finishIntentOf(String... paths) {
        String[] urls = new String[paths.length];
        // Each URL is built from the file name alone, and the same paths array is passed for both
        // of the last two arguments.
        for (int i = 0; i < paths.length; i++) urls[i] = "https://downloads.example/" + new File(paths[i]).getName();
        new InstallLauncher(app, urls, paths, paths).startDownload();
        // startDownload starts the service, and the finish intent is read from its start intent
        // without running any download.
        return shadowOf(app).getNextStartedService().getParcelableExtra(FINISH);
    }

    @Test
    public void aSingleImageGoesToTheFlashScreenAnApkToTheInstallerTheRestToTheQueue() {
        // A single image named boot-mako.img goes to the flash screen with partition "boot".
        Intent boot = finishIntentOf(dir + "boot-mako.img");
        assertEquals(FlashImageActivity.class.getName(), boot.getComponent().getClassName());
        assertEquals(dir + "boot-mako.img", boot.getStringExtra(FlashImageActivity.EXTRA_FILEPATH));
        assertEquals("boot", boot.getStringExtra(FlashImageActivity.EXTRA_PARTITION_NAME));
        // An upper-case .IMG still counts as an image. twrp-mako gets no partition extra, so
        // getStringExtra returns null.
        Intent recovery = finishIntentOf(dir + "twrp-mako.IMG");
        assertEquals(FlashImageActivity.class.getName(), recovery.getComponent().getClassName());
        assertNull(recovery.getStringExtra(FlashImageActivity.EXTRA_PARTITION_NAME));

        // A single apk is opened with ACTION_VIEW on a content URI of the package-archive type.
        Intent apk = finishIntentOf(dir + "updater.apk");
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("application/vnd.android.package-archive", apk.getType());
        assertEquals("content", apk.getData().getScheme());

        // Two files, even one image and one apk, go to the install queue instead.
        Intent two = finishIntentOf(dir + "a.img", dir + "b.apk");
        assertEquals(RomInstallQueueActivity.class.getName(), two.getComponent().getClassName());
    }

    @Test
    public void filesAlreadyOnDiskOpenTheQueueWithoutADownload() throws Exception {
        RomDetailsActivity details = RomDetailsTest.openCyanide();
        String rom = dir + "downloads.example/roms/cyanide-2.0-mako.zip";
        new File(rom).getParentFile().mkdirs();
        // One byte at the 2.0 package's download path is enough for the flow to treat it as
        // already present.
        Files.write(new File(rom).toPath(), new byte[] {1});
        ViewGroup items = details.findViewById(R.id.items_container);
        // Child 5 is the package whose file is cyanide-2.0-mako.zip.
        items.getChildAt(5).findViewById(R.id.item_title_layout).performClick();
        ViewGroup actions = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.f0);
        actions.getChildAt(0).performClick();
        // skipping the last group goes on to the optional downloads, and skipping those opens the queue
        Dialog groups = ShadowDialog.getLatestDialog();
        groups.findViewById(R.id.H).performClick(); // Skip
        // The skip must replace the group dialog with the optional-downloads dialog rather than
        // end the flow.
        assertNotSame(groups, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.H).performClick(); // Skip

        // No service start means nothing was downloaded. The queue is started directly with the
        // existing path.
        assertNull(shadowOf(app).getNextStartedService());
        Intent queue = shadowOf(app).getNextStartedActivity();
        assertEquals(RomInstallQueueActivity.class.getName(), queue.getComponent().getClassName());
        assertArrayEquals(new String[] {rom}, queue.getStringArrayExtra("rompaths"));
    }

    private static String texts(View view) {
        // A TextView adds its text and a newline, and a ViewGroup adds its children's texts
        // depth-first. Any other view adds an empty string.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
