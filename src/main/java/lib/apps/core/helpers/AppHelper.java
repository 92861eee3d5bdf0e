package lib.apps.core.helpers;

import android.os.Environment;

public class AppHelper {

    /** The APK installer's subtitle: the storage it scans. */
    public static CharSequence getSubtitle() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
