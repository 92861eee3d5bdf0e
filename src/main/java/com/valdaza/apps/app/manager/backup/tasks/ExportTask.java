/*
 * Takes the apps from index first to the end, sets that count as the dialog's maximum, shows it,
 * then backs the apps up one at a time on a background thread. Progress, the dismissal and the
 * listener's closing callbacks are posted to a main-looper handler so the dialog and listener are
 * touched on the UI thread. Each app gets its own BackupTask whose onFinished adds its count to a
 * running total of successes.
 */
package com.valdaza.apps.app.manager.backup.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valdaza.apps.app.manager.backup.Backup;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.util.List;

import lib.apps.core.app.manager.tasks.BackupTask;
import lib.common.core.apps.manager.util.AppHelper;

/**
 * Exports everything: backs up every installed app (APK and data), from the app at index first
 * on, with the progress in the dialog.
 */
public class ExportTask {

    private final ProgressDialog dialog;
    private final int first;
    private final Backup.Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ExportTask(ProgressDialog dialog, int first, Backup.Listener listener) {
        this.dialog = dialog;
        this.first = first;
        this.listener = listener;
    }

    public void execute() {
        final Context context = dialog.getContext();
        final List<AppInfo> apps = new AppHelper(context).getInstalledApps();
        // Clamped at zero so a first past the end gives an empty bar instead of a negative
        // maximum; the loop then runs no times.
        dialog.setMax(Math.max(0, apps.size() - first));
        dialog.show();
        listener.onStart();
        new Thread(() -> {
            final int[] succeeded = {0};
            for (int i = first; i < apps.size(); i++) {
                final AppInfo app = apps.get(i);
                // Captured per iteration so each posted update shows its own position; first 3 and
                // i 5 shows progress 2.
                final int done = i - first;
                handler.post(() -> {
                    dialog.setProgress(done);
                    dialog.setMessage(app.packageName);
                });
                BackupTask task = new BackupTask(context) {
                    @Override
                    protected void onFinished(int count) {
                        succeeded[0] += count;
                        super.onFinished(count);
                    }
                };
                task.setHideStatusbarProgress(true);
                task.backupApps(new AppInfo[] { app });
            }
            // Failures are the apps in range minus the successes counted by then: 10 apps, first 2
            // and 7 successes gives 1, and onFailed is called before onFinished.
            final int failed = Math.max(0, apps.size() - first) - succeeded[0];
            handler.post(() -> {
                dialog.dismiss();
                if (failed > 0) listener.onFailed(failed);
                listener.onFinished();
            });
        }, "ExportTask").start();
    }
}
