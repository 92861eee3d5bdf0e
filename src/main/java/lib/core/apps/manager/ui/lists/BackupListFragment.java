/*
 * Turns the app list page into a list of backed up APKs, read from the backup folder and its
 * system_apps folder. A receiver registered for the whole activity life reloads the list each time
 * a backup-complete broadcast arrives, and the panel offers restore and delete actions.
 */
package lib.core.apps.manager.ui.lists;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.util.List;

import lib.common.core.apps.manager.util.AppHelper;
import lib.common.core.apps.manager.util.BackupPaths;

/** The hub's page of backups: the APKs in the backup folder, loaded again after each backup. */
public class BackupListFragment extends AppListFragment {

    private final BroadcastReceiver backupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    private boolean registered;

    public BackupListFragment(Activity activity, View page) {
        super(activity, page, "main_backup_list");
        IntentFilter filter = new IntentFilter("com.example.apps.app.manager.actions.BACKUP_COMPLETE");
        // From Android 13 a runtime receiver must state whether it is exported. Not exported means
        // only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) activity.registerReceiver(backupReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else activity.registerReceiver(backupReceiver, filter);
        registered = true;
    }

    @Override
    protected int[] panelActions() {
        return new int[] { R.string.am_action_restore, R.string.am_action_delete_backups };
    }

    @Override
    protected List<AppInfo> queryApps(int flags, boolean showHidden) {
        // flags and showHidden are ignored here, because the list is always the folder's APKs,
        // system ones included.
        return new AppHelper(activity).getBackedUpApps(BackupPaths.getBackupDir(getPreferences().getPrefs()), true);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The flag keeps a second destroy call from unregistering twice, which would throw
        // IllegalArgumentException.
        if (registered) activity.unregisterReceiver(backupReceiver);
        registered = false;
    }
}
