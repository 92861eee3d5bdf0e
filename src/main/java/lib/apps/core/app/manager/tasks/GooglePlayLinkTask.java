package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

/**
 * Google Play updates the apps it installed: linking makes it an app's installer, breaking the
 * link clears the installer; forcing auto-updates links the app so Play takes its updates.
 */
public class GooglePlayLinkTask extends AppTask {

    public GooglePlayLinkTask(Context context) {
        super(context);
    }

    static String link(AppInfo app) {
        return "pm set-installer " + app.packageName + " com.android.vending";
    }

    public void linkToGooglePlay(AppInfo[] apps) {
        run(R.string.am_action_link_google_play, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                return link(app);
            }
        });
    }

    public void breakGooglePlayLinks(AppInfo[] apps) {
        run(R.string.am_action_break_google_play, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                return "pm set-installer " + app.packageName + " ''";
            }
        });
    }

    public void forceAutoUpdates(AppInfo[] apps) {
        run(R.string.am_action_force_auto_updates, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                return link(app);
            }
        });
    }
}
