package base.apps.lib.appmanager.core.icons;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Loads an app's icon at the screen's density and keeps it in the {@link IconCache}. */
public class IconLoader {

    public static Drawable loadIcon(Resources res, PackageManager pm, ApplicationInfo info) {
        Drawable icon = null;
        if (info.icon != 0) {
            try {
                icon = pm.getResourcesForApplication(info)
                        .getDrawableForDensity(info.icon, res.getDisplayMetrics().densityDpi, null);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                // falls back to the package manager's own icon
            }
        }
        if (icon == null) icon = info.loadIcon(pm);
        IconCache.INSTANCE.put(info.packageName, icon);
        return icon;
    }
}
