/*
 * Builds lists of AppInfo from two sources: the package manager's installed packages, and APK
 * files in a backup folder and, optionally, its system_apps subfolder. Each APK goes through
 * getAppInfo, which parses the archive, points its paths at the file and marks whether that
 * package is installed. Files that fail to parse are left out of the list.
 */
package lib.common.core.apps.manager.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valdaza.apps.app.manager.types.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Lists the installed apps and the backed up ones, and reads APK files. */
public class AppHelper {

    private final Context context;

    public AppHelper(Context context) {
        this.context = context;
    }

    public List<AppInfo> getInstalledApps() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        // Flag 0 asks for no extra package details. Entries with no applicationInfo are skipped.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null) apps.add(new AppInfo(info));
        }
        return apps;
    }

    /** The APKs in the backup folder, and with includeSystem those in its system_apps folder. */
    public List<AppInfo> getBackedUpApps(String backupDir, boolean includeSystem) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        // The main folder is read first, so its APKs come before the system ones in the list.
        addApks(apps, new File(backupDir));
        if (includeSystem) addApks(apps, new File(backupDir, "system_apps"));
        return apps;
    }

    private void addApks(List<AppInfo> apps, File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, which yields no entries
        // rather than an error.
        if (files == null) return;
        for (File file : files) {
            // Only regular files ending in .apk are parsed, so subfolders such as system_apps are
            // not walked here.
            if (!file.isFile() || !file.getName().endsWith(".apk")) continue;
            try {
                apps.add(getAppInfo(context.getPackageManager(), file));
            } catch (AppParseException e) {
                // not an app: skipped
            }
        }
    }

    public static AppInfo getAppInfo(PackageManager pm, File apk) throws AppParseException {
        return getAppInfo(pm, apk, 0);
    }

    public static AppInfo getAppInfo(PackageManager pm, File apk, int flags) throws AppParseException {
        PackageInfo info = apk.isFile() ? pm.getPackageArchiveInfo(apk.getPath(), flags) : null;
        // A folder, a missing path or an unparsable archive all end as AppParseException carrying
        // the path.
        if (info == null || info.applicationInfo == null) throw new AppParseException(apk.getPath());
        // the paths let the package manager load the APK's label and icon
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        AppInfo app = new AppInfo(info);
        app.apkFile = true;
        try {
            // The lookup is only a check. For a backup of a removed app it throws
            // NameNotFoundException, so notInstalled becomes true.
            pm.getPackageInfo(info.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            app.notInstalled = true;
        }
        return app;
    }
}
