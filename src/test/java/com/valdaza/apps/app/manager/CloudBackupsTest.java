/*
 * Runs one upload, list, restore and delete round trip against Dropbox, Box and Google Drive, each
 * signed in to a fresh account whose files live in a per-service folder under the temp directory.
 * Each step builds a backup service with the intent that was started and then waits on the account
 * folder or the device log with Device.waitFor. tearDown deletes each service's folder for the
 * account and signs all three clients out, so the next test starts signed out. Further tests cover
 * the signed-out screens and the CloudApp parcel layout.
 */
package com.valdaza.apps.app.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.android.AndroidAuthSession;
import com.valdaza.apps.app.manager.activities.BoxBackupListActivity;
import com.valdaza.apps.app.manager.activities.DriveBackupListActivity;
import com.valdaza.apps.app.manager.activities.DropboxListActivity;
import com.valdaza.apps.app.manager.cloud.CloudApp;
import com.valdaza.apps.app.manager.service.BoxBackupService;
import com.valdaza.apps.app.manager.service.DriveBackupService;
import com.valdaza.apps.app.manager.service.DropboxBackupService;
import com.valdaza.apps.app.manager.types.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import file.util.FileUtils;
import lib.box.api.BoxClient;
import lib.common.core.gdrive.GdriveManager;

/** Cloud backups: upload an app to each service's stand-in, list it, restore it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupsTest {

    /**
     * Prefix of the service actions; each round trip appends its service's upload name to it.
     */
    private static final String SERVICE = "com.example.apps.app.manager.service.";

    private Application app;
    private File apkBackup, installedApk;
    /**
     * Made from nanoTime so each test instance gets its own account, and tearDown removes only
     * that account's folders.
     */
    private final String account = "user" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        // Location of the Notes backup in the configured backup folder; the restore step deletes
        // it and expects it to come back.
        apkBackup = new AppInfo(app.getPackageManager().getPackageInfo("com.example.notes", 0))
                .getApkBackupFile(PreferenceManager.getDefaultSharedPreferences(app));
        // The APK that the device install wrote for Notes, which uploads and restores are compared
        // against byte for byte.
        installedApk = new File(app.getPackageManager().getPackageInfo("com.example.notes", 0).applicationInfo.sourceDir);
    }

    @After
    public void tearDown() {
        for (String folder : new String[]{"dropbox-standin", "box-standin", "gdrive-standin"})
            FileUtils.deleteRecursively(new File(System.getProperty("java.io.tmpdir"), folder + "/" + account));
        // Signing out each client here keeps a later test's screens signed out, which the
        // signed-out test relies on.
        new AndroidAuthSession().unlink();
        BoxClient.signOut();
        new GdriveManager(null).logout();
    }

    private void runService(Class<? extends Service> service, Intent intent) {
        // Creates the service and delivers one start command with flags 0 and start id 1; callers
        // wait for its effects with Device.waitFor.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Collects every plain file below the folder, recursing into subfolders; listFiles gives null
     * for a missing folder, which adds nothing and so yields an empty list.
     */
    private List<File> files(File folder) {
        List<File> files = new ArrayList<File>();
        File[] children = folder.listFiles();
        if (children != null) for (File f : children) {
            if (f.isDirectory()) files.addAll(files(f));
            else files.add(f);
        }
        return files;
    }

    private File stored(File account, String name) {
        // Returns the first file with that name anywhere in the tree, or null if none has it.
        for (File f : files(account)) if (f.getName().equals(name)) return f;
        return null;
    }

    /** Uploads Notes, then lists, restores and deletes it on the list screen, as a user would. */
    private void roundTrip(Class<? extends Activity> screen, Class<? extends Service> service, String upload,
                           Supplier<File> accountFolder) throws Exception {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        apps.add(new AppInfo(app.getPackageManager().getPackageInfo("com.example.notes", 0)));
        runService(service, new Intent(app, service).setAction(SERVICE + upload).putParcelableArrayListExtra("APPS", apps));
        // Waits for the metadata file, then checks that the uploaded apk matches the installed one
        // and that the data archive is not empty.
        Device.waitFor(() -> stored(accountFolder.get(), "com.example.notes.json") != null);
        assertArrayEquals(Files.readAllBytes(installedApk.toPath()),
                Files.readAllBytes(stored(accountFolder.get(), "com.example.notes.apk").toPath()));
        assertTrue(stored(accountFolder.get(), "com.example.notes.tar.gz").length() > 0);

        // The service's list screen loads the account's backups, and one upload should give
        // exactly one row.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        Device.waitFor(() -> list.getAdapter().getCount() == 1);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // The row text starts with the app label and a newline; the full text is the failure
        // message if it doesn't.
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("Notes\n"));

        // restore: the backup comes back from the cloud into the backup folder and is installed
        apkBackup.delete();
        list.performItemClick(row, 0, 0);
        // Menu item 1 on the selected row restores it; clickMenuItem returns true only when the
        // item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(1));
        Intent restore = shadowOf(app).getNextStartedService();
        // The screen only starts the restore intent, and running the service here does the
        // download and install.
        runService(service, restore);
        // The install is seen through the device log, which must contain the pm install command
        // for the backup path.
        Device.waitFor(() -> Device.log().contains("pm install -r " + apkBackup.getPath()));
        assertArrayEquals(Files.readAllBytes(installedApk.toPath()), Files.readAllBytes(apkBackup.toPath()));

        // delete: the backup's files leave the cloud and the list
        list.performItemClick(row, 0, 0);
        assertTrue(shadowOf(activity).clickMenuItem(2));
        // The row leaves the list at once, before the service run below removes the cloud files.
        assertEquals(0, list.getAdapter().getCount());
        runService(service, shadowOf(app).getNextStartedService());
        Device.waitFor(() -> files(accountFolder.get()).isEmpty());
    }

    @Test
    public void dropboxBackupIsUploadedListedRestoredAndDeleted() throws Exception {
        // The supplier looks up the signed-in account's folder each time it is called, so it sees
        // files as they appear and vanish.
        AndroidAuthSession.linkTestAccount(account);
        roundTrip(DropboxListActivity.class, DropboxBackupService.class, "UPLOAD_TO_DROPBOX",
                () -> new AndroidAuthSession().getAccountFolder());
    }

    @Test
    public void boxBackupIsUploadedListedRestoredAndDeleted() throws Exception {
        String token = BoxClient.signInTestAccount(account);
        roundTrip(BoxBackupListActivity.class, BoxBackupService.class, "UPLOAD_TO_BOX",
                () -> BoxClient.getAccountFolder(token));
    }

    @Test
    public void driveBackupIsUploadedListedRestoredAndDeleted() throws Exception {
        GdriveManager.signInTestAccount(account);
        roundTrip(DriveBackupListActivity.class, DriveBackupService.class, "UPLOAD_TO_GDRIVE",
                GdriveManager::getAccountFolder);
    }

    @Test
    public void signedOutScreensSaySignInIsNotAvailableAndUploadsNothing() throws Exception {
        // No client is signed in here, so each screen shows its empty text and menu item 1 is not
        // handled.
        for (Class<? extends Activity> screen : List.of(DropboxListActivity.class, BoxBackupListActivity.class,
                DriveBackupListActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            TextView empty = activity.findViewById(android.R.id.empty);
            assertEquals(screen.getName(), "Cloud sign-in is not available", empty.getText().toString());
            assertFalse(shadowOf(activity).clickMenuItem(1));
        }
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        apps.add(new AppInfo(app.getPackageManager().getPackageInfo("com.example.notes", 0)));
        runService(DropboxBackupService.class, new Intent(app, DropboxBackupService.class)
                .setAction(SERVICE + "UPLOAD_TO_DROPBOX").putParcelableArrayListExtra("APPS", apps));
        // There is no condition to wait for, so a fixed pause gives the upload time to run before
        // checking that no local backup was made.
        Thread.sleep(300);
        assertFalse(apkBackup.exists());
    }

    @Test
    public void cloudAppParcelKeepsItsFieldsWithOrWithoutDriveIds() {
        // Covers null, empty and four drive ids; null and empty both read back as null, and four
        // ids read back equal.
        for (String[] ids : new String[][]{null, {}, {"1", "2", "3", "4"}}) {
            CloudApp item = new CloudApp();
            item.provider = CloudApp.CloudProvider.GoogleDrive;
            item.name = "Notes";
            item.driveIds = ids;
            item.apkSize = 11;
            item.iconSize = 44;
            Parcel parcel = Parcel.obtain();
            item.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            CloudApp read = CloudApp.CREATOR.createFromParcel(parcel);
            assertEquals(11, read.apkSize);
            assertEquals(44, read.iconSize);
            // No bytes left over shows that reading consumed exactly what writing wrote, in each
            // of the three cases.
            assertEquals(0, parcel.dataAvail());
            if (ids == null || ids.length == 0) assertNull(read.driveIds);
            else assertArrayEquals(ids, read.driveIds);
        }
    }
}
