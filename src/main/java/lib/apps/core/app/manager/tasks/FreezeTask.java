/*
 * Disables each selected app by package name with pm disable, the opposite of DefrostTask; the
 * command is run under the freeze action title.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

public class FreezeTask extends AppTask {

    public FreezeTask(Context context) {
        super(context);
    }

    public void freezeApps(AppInfo[] apps) {
        run(R.string.am_action_freeze, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                return "pm disable " + app.packageName;
            }
        });
    }
}
