/*
 * Deletes the backup files of each selected app, which are located through BackupPaths from the
 * shared preferences, with one shell command per app run under the delete-backups action title.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

import lib.common.core.apps.manager.util.BackupPaths;

/** Deletes each app's APK and data backups. */
public class DeleteBackupsTask extends AppTask {

    public DeleteBackupsTask(Context context) {
        super(context);
    }

    public void deleteBackups(AppInfo[] apps) {
        run(R.string.am_action_delete_backups, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                // A single rm -f removes both files, and -f keeps a missing file from failing the
                // command; the APK backup path depends on whether the app is a system app, while
                // the data path depends only on the package.
                return "rm -f " + quote(BackupPaths.getApkFile(preferences, app.isSystemApp(), app.packageName).getPath())
                        + " " + quote(BackupPaths.getDataFile(preferences, app.packageName).getPath());
            }
        });
    }
}
