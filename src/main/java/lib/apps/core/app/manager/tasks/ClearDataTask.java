/*
 * Wipes each app's data with the package manager's pm clear command, run once per app through
 * AppTask's shell.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

public class ClearDataTask extends AppTask {

    public ClearDataTask(Context context) {
        super(context);
    }

    public void clearData(AppInfo[] apps) {
        run(R.string.am_action_clear_data, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                return "pm clear " + app.packageName;
            }
        });
    }
}
