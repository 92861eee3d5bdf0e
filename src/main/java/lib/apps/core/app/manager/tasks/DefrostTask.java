/*
 * Re-enables each selected app by package name with pm enable, which undoes FreezeTask's pm
 * disable; the command string is handed to the inherited run under the defrost action title.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

public class DefrostTask extends AppTask {

    public DefrostTask(Context context) {
        super(context);
    }

    public void defrostApps(AppInfo[] apps) {
        run(R.string.am_action_defrost, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                return "pm enable " + app.packageName;
            }
        });
    }
}
