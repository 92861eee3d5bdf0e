/*
 * Restores each selected app from its backups as one chained shell command. The APK install, the
 * data restore and the Google Play link are each switched by a flag, and all three flags are on by
 * default. The setters must be called before restoreApps, because each app's command reads the
 * flags at the moment it is built.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.io.File;

import lib.common.core.apps.manager.util.BackupPaths;

/** Installs each app's backed up APK, unpacks its data backup, and links it to Google Play. */
public class RestoreTask extends AppTask {

    /**
     * Toggles read while each app's command is built; turning one off leaves its step out of the
     * chain.
     */
    private boolean restoreApk = true, restoreData = true, restoreGooglePlayLink = true;

    public RestoreTask(Context context) {
        super(context);
    }

    public void setRestoreApk(boolean restoreApk) {
        this.restoreApk = restoreApk;
    }

    public void setRestoreData(boolean restoreData) {
        this.restoreData = restoreData;
    }

    public void setRestoreGooglePlayLink(boolean restoreGooglePlayLink) {
        this.restoreGooglePlayLink = restoreGooglePlayLink;
    }

    public void restoreApps(AppInfo[] apps) {
        run(R.string.am_action_restore, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                // The chain starts with "true" so every optional step can be appended as " &&
                // step", whichever steps end up included. With only restoreApk set, the command is
                // "true && pm install -r <apk>".
                StringBuilder cmd = new StringBuilder("true");
                File apk = BackupPaths.getApkFile(preferences, app.isSystemApp(), app.packageName);
                File data = BackupPaths.getDataFile(preferences, app.packageName);
                File dir = new File(app.getDataDir());
                if (restoreApk) cmd.append(" && pm install -r ").append(quote(apk.getPath()));
                // The data file's existence is checked in Java when the command is built, not by
                // the shell at run time. The step records the data folder's current owner and
                // group with stat; the braces with "; true" keep the chain going if stat fails. It
                // then unpacks the archive into the data folder's parent, and it chowns the folder
                // back to the recorded owner only when one was read.
                if (restoreData && data.exists())
                    cmd.append(" && { o=$(stat -c %u:%g ").append(quote(dir.getPath())).append(" 2>/dev/null); true; }")
                            .append(" && tar -xzf ").append(quote(data.getPath())).append(" -C ").append(quote(dir.getParent()))
                            .append(" && { [ -z \"$o\" ] || chown -R \"$o\" ").append(quote(dir.getPath())).append("; }");
                // This reuses GooglePlayLinkTask.link, so the app's installer is set to the Play
                // Store package after the earlier steps succeed.
                if (restoreGooglePlayLink) cmd.append(" && ").append(GooglePlayLinkTask.link(app));
                return cmd.toString();
            }
        });
    }
}
