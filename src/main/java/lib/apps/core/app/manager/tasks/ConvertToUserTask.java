/*
 * Turns each selected system app into a user app: /system is remounted writable, the APK is
 * reinstalled over the app with pm install -r, and then the APK is removed from its old path.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

public class ConvertToUserTask extends AppTask {

    public ConvertToUserTask(Context context) {
        super(context);
    }

    public void convertToUserApps(AppInfo[] apps) {
        run(R.string.am_action_convert_to_user, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                // The rm runs only if pm install succeeded, so a failed install leaves the APK
                // where it was.
                return "busybox mount -o remount,rw /system && pm install -r " + quote(app.sourceDir) + " && rm -f " + quote(app.sourceDir);
            }
        });
    }
}
