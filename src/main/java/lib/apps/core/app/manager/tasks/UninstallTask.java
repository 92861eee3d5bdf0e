/*
 * Uninstalls each selected app with pm uninstall. When the app is a system app, /system is
 * remounted writable and the app's APK is deleted before pm uninstall runs.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

/** Uninstalls each app; a system app's APK is removed from /system first. */
public class UninstallTask extends AppTask {

    public UninstallTask(Context context) {
        super(context);
    }

    public void uninstallApps(AppInfo[] apps) {
        run(R.string.am_action_uninstall, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                String uninstall = "pm uninstall " + app.packageName;
                // A user app needs only the plain pm uninstall, so its command is returned as is.
                if (!app.isSystemApp()) return uninstall;
                // pm uninstall runs only if the remount and the APK removal both succeed.
                return "busybox mount -o remount,rw /system && rm -f " + quote(app.sourceDir) + " && " + uninstall;
            }
        });
    }
}
