package com.valdaza.apps.app.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.valdaza.apps.app.manager.receivers.PackageReceiver;
import com.valdaza.apps.app.manager.service.AppActionService;
import com.valdaza.apps.app.manager.types.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import lib.common.core.apps.manager.util.BackupPaths;

/** The root app actions (AppActionService) and the package events (PackageReceiver). */
@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {

    private Application app;
    private File apkBackup, dataBackup;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        apkBackup = BackupPaths.getApkFile(PreferenceManager.getDefaultSharedPreferences(app), false, "com.example.notes");
        dataBackup = BackupPaths.getDataFile(PreferenceManager.getDefaultSharedPreferences(app), "com.example.notes");
    }

    private static AppInfo installed(String pkg) throws Exception {
        return new AppInfo(RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0));
    }

    private void runService(Intent intent) {
        Robolectric.buildService(AppActionService.class, intent).create().startCommand(0, 1);
    }

    private Intent action(String name, String... packages) throws Exception {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (String pkg : packages) apps.add(installed(pkg));
        return new Intent(app, AppActionService.class).setAction("com.example.apps.app.manager.service.ACTION_" + name)
                .putParcelableArrayListExtra("app_list", apps);
    }

    @Test
    public void backupWritesTheApkAndDataArchiveAndAnnouncesIt() throws Exception {
        runService(action("BACKUP_APPS", "com.example.notes"));
        Device.waitFor(() -> dataBackup.exists() && !shadowOf(app).getBroadcastIntents().isEmpty());

        File source = new File(installed("com.example.notes").sourceDir);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(apkBackup.toPath()));
        Process list = new ProcessBuilder("tar", "-tzf", dataBackup.getPath()).start();
        assertTrue(new String(list.getInputStream().readAllBytes()).contains("com.example.notes/shared_prefs/prefs.xml"));
        assertEquals("com.example.apps.app.manager.actions.BACKUP_COMPLETE",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void uninstallAndFreezeRunTheirPmCommandsAsRoot() throws Exception {
        runService(action("UNINSTALL_APPS", "com.example.clock"));
        runService(action("FREEZE_APPS", "com.example.notes"));
        runService(action("DEFROST_APPS", "com.example.notes", "com.example.clock"));
        Device.waitFor(() -> Device.log().split("\n").length == 4);

        String log = Device.log();
        assertTrue(log, log.contains("pm uninstall com.example.clock\n"));
        assertTrue(log, log.contains("pm disable com.example.notes\n"));
        assertTrue(log, log.contains("pm enable com.example.notes\npm enable com.example.clock\n"));
    }

    @Test
    public void anEmptySelectionOrUnknownActionStartsNothing() throws Exception {
        runService(action("FREEZE_APPS"));
        runService(action("NOTHING", "com.example.notes"));
        Thread.sleep(300);
        assertEquals("", Device.log());
    }

    private Intent packageEvent(String action, String pkg, boolean replacing) {
        return new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
    }

    @Test
    public void installingWithBackupOnInstallBacksTheAppUp() throws Exception {
        ComponentName receiver = new ComponentName(app, PackageReceiver.class);
        PackageReceiver.updateReceiverState(app);
        assertFalse(app.getPackageManager().getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("backup_on_install", true).commit();
        PackageReceiver.updateReceiverState(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        new PackageReceiver().onReceive(app, packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", false));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.example.apps.app.manager.service.ACTION_BACKUP_APPS", started.getAction());
        runService(started);
        Device.waitFor(() -> apkBackup.exists() && dataBackup.exists());
    }

    @Test
    public void anUpdateBacksUpOnceAndKeepsTheBackup() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("backup_on_install", true)
                .putBoolean("delete_on_uninstall", true).commit();
        apkBackup.getParentFile().mkdirs();
        Files.copy(new File(installed("com.example.notes").sourceDir).toPath(), apkBackup.toPath());

        PackageReceiver receiver = new PackageReceiver();
        receiver.onReceive(app, packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", true));
        receiver.onReceive(app, packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", true));
        receiver.onReceive(app, packageEvent(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes", true));
        assertTrue(apkBackup.exists());
        assertEquals("com.example.apps.app.manager.service.ACTION_BACKUP_APPS", shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // a real uninstall deletes the backup and says so
        receiver.onReceive(app, packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", false));
        assertFalse(apkBackup.exists());
        Intent deleted = shadowOf(app).getBroadcastIntents().get(0);
        assertTrue(deleted.getBooleanExtra("deleted_apk_backup", false));
        assertFalse(deleted.getBooleanExtra("deleted_data_backup", true));
    }
}
