/*
 * Reports an app's icon to a listener in up to three calls, all made synchronously on the caller's
 * thread: loading, then the cached icon if IconCache has one, then the freshly loaded icon.
 */
package lib.apps.core.app.manager.icons;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import base.apps.lib.appmanager.core.icons.IconCache;

/** An app's icon for a screen: the cached one first, if any, then the loaded one. */
public class IconLoader {

    public interface IconListener {
        void onIconLoading(ApplicationInfo applicationInfo);

        void onIconCached(ApplicationInfo applicationInfo, Drawable icon);

        void onIconLoaded(ApplicationInfo applicationInfo, Drawable icon);
    }

    public static void load(Activity activity, IconListener listener, ApplicationInfo info) {
        listener.onIconLoading(info);
        Drawable cached = IconCache.INSTANCE.getIcon(activity, info.packageName);
        // A cache miss skips only onIconCached; onIconLoaded follows either way.
        if (cached != null) listener.onIconCached(info, cached);
        listener.onIconLoaded(info, base.apps.lib.appmanager.core.icons.IconLoader.loadIcon(
                activity.getResources(), activity.getPackageManager(), info));
    }
}
