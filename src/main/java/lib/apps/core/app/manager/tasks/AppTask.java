/*
 * Runs one shell command per app for a subclass's action, either on the caller's thread or on a
 * new thread, as chosen by setRunInBackground before run. For each app it updates an ongoing
 * progress notification unless hidden, runs the command the subclass's Step builds, counts
 * successes and records each outcome in ActionsHistory. After the list it cancels the notification
 * and calls onFinished with the success count. It then posts the listener's onFinished to the main
 * thread.
 */
package lib.apps.core.app.manager.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

import lib.apps.core.app.manager.controllers.ActionsHistory;
import shell.ExternalStorage;
import shell.exec.Shell;

/**
 * One app action on a list of apps: each app's root commands run in the root shell, in the
 * background if asked, with a progress notification unless hidden; each result goes into the
 * actions history, and the listener hears onFinished once, on the main thread.
 */
public abstract class AppTask {

    public interface TaskListener {
        void onFinished();
    }

    /** The root commands of the task for one app. */
    protected interface Step {
        String command(AppInfo app);
    }

    private static final String CHANNEL = "app_actions";
    /**
     * Shared by all tasks. Each run takes the next value under the class lock, so tasks running at
     * once get separate notifications.
     */
    private static int nextNotificationId = 1985;

    protected final Context context;
    protected final SharedPreferences preferences;
    private boolean runInBackground, hideStatusbarProgress;
    private TaskListener taskListener;

    public AppTask(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    public void setHideStatusbarProgress(boolean hideStatusbarProgress) {
        this.hideStatusbarProgress = hideStatusbarProgress;
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    /** Quotes a path or name for the shell. */
    protected static String quote(String s) {
        // Wraps the value in single quotes and closes, escapes and reopens around each inner
        // quote. For example, it's becomes 'it'\''s', and null becomes the quoted word null.
        return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
    }

    /** Called after every app, in the task's thread. */
    protected void onFinished(int succeeded) {
    }

    protected void run(final int titleId, final AppInfo[] apps, final Step step) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                String title = context.getString(titleId);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int id;
                synchronized (AppTask.class) {
                    id = nextNotificationId++;
                }
                if (!hideStatusbarProgress && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    nm.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW));
                int succeeded = 0;
                for (int i = 0; i < apps.length; i++) {
                    String label = apps[i].applicationInfo.loadLabel(context.getPackageManager()).toString();
                    if (!hideStatusbarProgress) {
                        // Progress shows the index before the command runs, so with three apps the
                        // bar shows 0, 1 and 2 of 3, then is cancelled rather than filled.
                        nm.notify(id, new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(title).setContentText(label).setProgress(apps.length, i, false)
                                .setOngoing(true).build());
                    }
                    String command = step.command(apps[i]);
                    Shell.Result result = ExternalStorage.run(command);
                    // A failed app is logged with its stderr and still recorded, and the loop goes
                    // on to the next app.
                    if (result.isSuccess()) succeeded++;
                    else Log.w("AppTask", command + ": " + result.stderr);
                    ActionsHistory.record(context, title, label, result.isSuccess());
                }
                if (!hideStatusbarProgress) nm.cancel(id);
                // Runs once for the whole list, on the same thread as the commands.
                onFinished(succeeded);
                // Posted even for an empty list. When run is called on the main thread, the
                // listener fires only after run has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskListener != null) taskListener.onFinished();
                    }
                });
            }
        };
        if (runInBackground) new Thread(work, "AppTask").start();
        else work.run();
    }
}
