/*
 * Restores ownership and modes for each selected app: its data folder is given back to the app's
 * own user and group, and its APK is set to mode 644.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

public class FixPermissionsTask extends AppTask {

    public FixPermissionsTask(Context context) {
        super(context);
    }

    public void fixPermissions(AppInfo[] apps) {
        run(R.string.am_action_fix_permissions, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                String uid = app.getUidString(context.getPackageManager());
                // The UID is used as both user and group; chmod runs only after the recursive
                // chown has succeeded.
                return "chown -R " + uid + ":" + uid + " " + quote(app.getDataDir()) + " && chmod 644 " + quote(app.sourceDir);
            }
        });
    }
}
