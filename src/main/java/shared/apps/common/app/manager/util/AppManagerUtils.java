package shared.apps.common.app.manager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import lib.common.core.apps.manager.premium.PremiumChecks;
import lib.common.core.apps.manager.util.BackupPaths;

/** The app manager's settings helpers. */
public class AppManagerUtils {

    public static String getBackupFolder(SharedPreferences prefs) {
        return BackupPaths.getBackupDir(prefs);
    }

    /** pm set-install-location exists from Android 2.2. */
    public static boolean canSetInstallLocation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /** Backup on install and delete on uninstall are paid features. */
    public static boolean isFeatureAvailable(Context context) {
        return PremiumChecks.isPremium(context);
    }
}
