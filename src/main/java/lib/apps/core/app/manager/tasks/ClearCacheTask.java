/*
 * Empties each app's cache folder under its data directory with one shell rm per app, run through
 * AppTask.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

public class ClearCacheTask extends AppTask {

    public ClearCacheTask(Context context) {
        super(context);
    }

    public void clearCache(AppInfo[] apps) {
        run(R.string.am_action_clear_cache, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                // The glob stays outside the quotes so the shell expands it, and the cache folder
                // itself is kept.
                return "rm -rf " + quote(app.getDataDir() + "/cache") + "/*";
            }
        });
    }
}
