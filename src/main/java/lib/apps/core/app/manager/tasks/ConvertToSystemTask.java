/*
 * Turns each selected app into a system app with a root shell command: /system is remounted
 * writable, the APK is copied to /system/app/<package>.apk with mode 644, and then the original
 * APK is deleted.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

public class ConvertToSystemTask extends AppTask {

    public ConvertToSystemTask(Context context) {
        super(context);
    }

    public void convertToSystemApps(AppInfo[] apps) {
        run(R.string.am_action_convert_to_system, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                // The && chain stops at the first failing step, so the original APK is removed
                // only after the copy and the chmod have both succeeded.
                return "busybox mount -o remount,rw /system && cp -f " + quote(app.sourceDir) + " " + quote("/system/app/" + app.packageName + ".apk") + " && chmod 644 " + quote("/system/app/" + app.packageName + ".apk") + " && rm -f " + quote(app.sourceDir);
            }
        });
    }
}
