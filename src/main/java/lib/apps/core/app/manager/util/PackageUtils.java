package lib.apps.core.app.manager.util;

import android.content.pm.PackageInfo;

public class PackageUtils {

    /** The version name, or the version code when the package has no name for it. */
    public static String getVersionLabel(PackageInfo info) {
        return info.versionName != null ? info.versionName : Long.toString(info.getLongVersionCode());
    }
}
