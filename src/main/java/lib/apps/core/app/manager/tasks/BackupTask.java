/*
 * Backs up each app with one chained shell command. The command optionally copies the APK to its
 * backup path and optionally archives the data directory, and BackupPaths picks both locations
 * from the shared preferences.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;
import android.content.Intent;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.io.File;

import lib.common.core.apps.manager.util.BackupPaths;

/** Copies each app's APK and archives its data into the backup folder. */
public class BackupTask extends AppTask {

    private boolean backupApk = true, backupData = true;

    public BackupTask(Context context) {
        super(context);
    }

    public void setBackupApk(boolean backupApk) {
        this.backupApk = backupApk;
    }

    public void setBackupData(boolean backupData) {
        this.backupData = backupData;
    }

    public void backupApps(AppInfo[] apps) {
        run(R.string.am_action_backup, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                // Starting with true lets every optional part begin with &&. With both parts off,
                // the command is just true and counts as a success.
                StringBuilder cmd = new StringBuilder("true");
                if (backupApk) {
                    File apk = BackupPaths.getApkFile(preferences, app.isSystemApp(), app.packageName);
                    // Because the steps are joined by &&, a failed copy skips the data archive and
                    // the whole app counts as failed.
                    cmd.append(" && mkdir -p ").append(quote(apk.getParent()))
                            .append(" && cp -f ").append(quote(app.sourceDir)).append(' ').append(quote(apk.getPath()));
                }
                if (backupData) {
                    File data = BackupPaths.getDataFile(preferences, app.packageName);
                    File dir = new File(app.getDataDir());
                    // Using -C with the parent and then the folder name stores entries under the
                    // data folder's own name. For example, /data/data/pkg archives as pkg/...
                    // rather than as absolute paths.
                    cmd.append(" && mkdir -p ").append(quote(data.getParent()))
                            .append(" && tar -czf ").append(quote(data.getPath())).append(" -C ")
                            .append(quote(dir.getParent())).append(' ').append(quote(dir.getName()));
                }
                return cmd.toString();
            }
        });
    }

    @Override
    protected void onFinished(int succeeded) {
        // the App Manager adds its backups tab after the first backup
        if (succeeded > 0) context.sendBroadcast(new Intent("com.example.apps.app.manager.actions.BACKUP_COMPLETE"));
    }
}
