package lib.common.core.apps.manager.util;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Where app backups live: the APKs in the backup folder ("backup_folder", by default App_Backups
 * on the external storage), system apps' APKs in its system_apps folder, data archives in its data
 * folder.
 */
public class BackupPaths {

    public static String getBackupDir(SharedPreferences preferences) {
        return preferences.getString("backup_folder",
                new File(Environment.getExternalStorageDirectory(), "App_Backups").getPath());
    }

    public static File getApkFile(SharedPreferences preferences, boolean systemApp, String packageName) {
        return new File(getBackupDir(preferences) + (systemApp ? "/system_apps" : ""), packageName + ".apk");
    }

    public static File getDataFile(SharedPreferences preferences, String packageName) {
        return new File(getBackupDir(preferences) + "/data", packageName + ".tar.gz");
    }
}
