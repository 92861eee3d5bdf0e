package lib.apps.core.app.manager.util;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class FreezeHelper {

    /** An app of the freezer: its icon, label and package. */
    public static class AppItem {
        public Drawable icon;
        public CharSequence label;
        public PackageInfo packageInfo;
    }
}
