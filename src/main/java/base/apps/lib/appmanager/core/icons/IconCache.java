/*
 * Holds up to 100 app icons by package name in one process-wide LruCache that drops the least
 * recently used first; icons enter only through put, and getIcon returns null for an uncached
 * package.
 */
package base.apps.lib.appmanager.core.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/** App icons already loaded, by package name. */
public enum IconCache {
    INSTANCE;

    private final LruCache<String, Drawable> icons = new LruCache<String, Drawable>(100);

    public Drawable getIcon(Context context, String packageName) {
        return icons.get(packageName);
    }

    void put(String packageName, Drawable icon) {
        icons.put(packageName, icon);
    }
}
