/*
 * Reinstalls each selected app from its current APK path with pm install -r -f. Here -r keeps the
 * app's data, and -f asks the package manager to place the app in internal storage.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

public class MoveToPhoneTask extends AppTask {

    public MoveToPhoneTask(Context context) {
        super(context);
    }

    public void moveApps(AppInfo[] apps) {
        run(R.string.am_action_move_to_phone, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                return "pm install -r -f " + quote(app.sourceDir);
            }
        });
    }
}
