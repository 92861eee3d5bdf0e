package app.prefs;

import android.content.Context;
import android.content.pm.PackageManager;

/** Helpers about other apps. */
public class ImageLoader {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
