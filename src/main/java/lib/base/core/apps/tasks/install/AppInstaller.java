package lib.base.core.apps.tasks.install;

import android.content.Context;

import com.valdaza.apps.app.manager.types.AppInfo;

import shell.ExternalStorage;
import shell.exec.Shell;

/**
 * Installs APK files and gives restored app data back to its app, as root.
 */
public class AppInstaller {

    /** Installs (or replaces) the APK with the package manager. */
    public static Shell.Result installApk(String path) {
        return ExternalStorage.run("pm install -r \"" + path + "\"");
    }

    /** Makes the app's data folder and all it holds owned by the app's user again. */
    public static Shell.Result fixDataPermissions(Context context, AppInfo app) {
        String uid = app.getUidString(context.getPackageManager());
        String dataDir = System.getProperty("device.root", "") + app.getDataDir();
        return ExternalStorage.run("chown -R " + uid + ":" + uid + " \"" + dataDir + "\"");
    }
}
