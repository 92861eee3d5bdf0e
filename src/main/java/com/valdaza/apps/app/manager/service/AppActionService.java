/*
 * Runs batch operations on a list of apps in the background, one task per start intent.
 * handleIntent reads the action plus the "app_list" and "hide_statusbar_progress" extras, builds
 * the task that matches the action, sets it to run in the background with optional hidden status
 * bar progress, attaches the shared listener and starts it on the apps as an array. A static
 * counter holds the number of running tasks: it rises by one for each task started and falls when
 * the listener reports a finish or when the action is not recognised. When it reaches zero the
 * service stops itself, and onCreate and onDestroy both reset it to zero.
 */
package com.valdaza.apps.app.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valdaza.apps.app.manager.types.AppInfo;

import lib.apps.core.app.manager.tasks.AppTask;
import lib.apps.core.app.manager.tasks.BackupTask;
import lib.apps.core.app.manager.tasks.ClearCacheTask;
import lib.apps.core.app.manager.tasks.ClearDataTask;
import lib.apps.core.app.manager.tasks.ConvertToSystemTask;
import lib.apps.core.app.manager.tasks.ConvertToUserTask;
import lib.apps.core.app.manager.tasks.DefrostTask;
import lib.apps.core.app.manager.tasks.DeleteBackupsTask;
import lib.apps.core.app.manager.tasks.FixPermissionsTask;
import lib.apps.core.app.manager.tasks.FreezeTask;
import lib.apps.core.app.manager.tasks.GooglePlayLinkTask;
import lib.apps.core.app.manager.tasks.MoveToPhoneTask;
import lib.apps.core.app.manager.tasks.MoveToSdcardTask;
import lib.apps.core.app.manager.tasks.RestoreTask;
import lib.apps.core.app.manager.tasks.UninstallTask;
import lib.apps.core.app.manager.tasks.ZipalignTask;

import java.util.ArrayList;

public class AppActionService extends Service {

    /**
     * Static, so it is shared by every instance; it is reset in onCreate and onDestroy.
     */
    private static int activeTasks = 0;

    /**
     * One listener is shared by all tasks; each finish reverses the increment made when that task
     * was started.
     */
    private AppTask.TaskListener taskListener = new AppTask.TaskListener() {

        @Override
        public void onFinished() {
            activeTasks--;
            stopIfIdle();
        }
    };

    /**
     * Stops only at exactly zero. For example, two intents start two tasks and the counter becomes
     * 2; the first finish takes it to 1 and the service keeps running, and the second finish takes
     * it to 0 and the service stops.
     */
    private void stopIfIdle() {
        if (activeTasks == 0) {
            stopSelf();
        }
    }

    @SuppressWarnings("unchecked")
    private void handleIntent(Intent i) {
        // An intent that is null, or has no action, returns without changing the counter or
        // stopping the service.
        if (i != null && i.getAction() != null) {
            String action = i.getAction();
            Log.i("AppActionService", "action:" + action);
            ArrayList<AppInfo> appList = i.getExtras().getParcelableArrayList("app_list");
            // Status bar progress stays visible unless the sender sets this extra to true.
            boolean hideStatusbarProgress = i.getExtras().getBoolean("hide_statusbar_progress", false);

            // A missing or empty list starts no task and does not touch the counter, but it still
            // stops an idle service.
            if (appList == null || appList.isEmpty()) {
                stopIfIdle();
                return;
            }
            Log.i("AppActionService", "count:" + appList.size());
            // Incremented before the branches run; the final else undoes it when no branch
            // matches.
            activeTasks++;

            // Every branch follows the same order: create the task with this service as context,
            // set background mode and progress visibility, attach the listener, then start the
            // task on the list converted to an array.
            if (action.equals("com.example.apps.app.manager.service.ACTION_MOVE_APPS_TO_PHONE")) {
                MoveToPhoneTask task = new MoveToPhoneTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.moveApps(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_MOVE_APPS_TO_SDCARD")) {
                MoveToSdcardTask task = new MoveToSdcardTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.moveApps(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_BACKUP_APPS")) {
                // Both flags default to true, so an intent without them backs up both the APK and
                // the data.
                boolean shouldBackupApk = i.getExtras().getBoolean("backup_apk", true);
                boolean shouldBackupData = i.getExtras().getBoolean("backup_data", true);
                BackupTask task = new BackupTask(this);
                task.setBackupApk(shouldBackupApk);
                task.setBackupData(shouldBackupData);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.backupApps(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_CLEAR_APP_CACHE")) {
                ClearCacheTask task = new ClearCacheTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.clearCache(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_CLEAR_APP_DATA")) {
                ClearDataTask task = new ClearDataTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.clearData(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_DEFROST_APPS")) {
                DefrostTask task = new DefrostTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.defrostApps(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_FREEZE_APPS")) {
                FreezeTask task = new FreezeTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.freezeApps(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_FIX_PERMISSIONS")) {
                FixPermissionsTask task = new FixPermissionsTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.fixPermissions(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_RESTORE_APPS")) {
                // All three restore flags default to true, so a bare restore intent restores the
                // APK, the data and the Google Play link.
                boolean shouldRestoreApk = i.getExtras().getBoolean("restore_apk", true);
                boolean shouldRestoreData = i.getExtras().getBoolean("restore_data", true);
                boolean shouldRestoreGooglePlayLinks = i.getExtras().getBoolean("restore_google_play_link", true);
                RestoreTask task = new RestoreTask(this);
                task.setRestoreApk(shouldRestoreApk);
                task.setRestoreData(shouldRestoreData);
                task.setRestoreGooglePlayLink(shouldRestoreGooglePlayLinks);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.restoreApps(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_UNINSTALL_APPS")) {
                UninstallTask task = new UninstallTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.uninstallApps(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_ZIPALIGN_APPS")) {
                ZipalignTask task = new ZipalignTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.zipalignApps(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_DELETE_APP_BACKUPS")) {
                DeleteBackupsTask task = new DeleteBackupsTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.deleteBackups(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_LINK_APPS_TO_GOOGLE_PLAY")) {
                GooglePlayLinkTask task = new GooglePlayLinkTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.linkToGooglePlay(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_BREAK_GOOGLE_PLAY_LINKS")) {
                GooglePlayLinkTask task = new GooglePlayLinkTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.breakGooglePlayLinks(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_FORCE_AUTO_UPDATES")) {
                GooglePlayLinkTask task = new GooglePlayLinkTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.forceAutoUpdates(appList.toArray(new AppInfo[0]));
            } else if (action.equals("com.example.apps.app.manager.service.ACTION_CONVERT_TO_SYSTEM_APPS")) {
                ConvertToSystemTask task = new ConvertToSystemTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.convertToSystemApps(appList.toArray(new AppInfo[0]));
            }
            else if (action.equals("com.example.apps.app.manager.service.ACTION_CONVERT_TO_USER_APPS")) {
                ConvertToUserTask task = new ConvertToUserTask(this);
                task.setRunInBackground(true);
                task.setHideStatusbarProgress(hideStatusbarProgress);
                task.setTaskListener(taskListener);
                task.convertToUserApps(appList.toArray(new AppInfo[0]));
            } else {
                // No task was started for an unknown action, so the increment is undone here and
                // the service may stop.
                activeTasks--;
                stopIfIdle();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("AppActionService", "onCreate()");
        activeTasks = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("AppActionService", "onDestroy()");
        activeTasks = 0;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Both start paths pass the intent to handleIntent; onStartCommand does not call super, so
        // each start is handled once there.
        this.handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.handleIntent(intent);
        // START_STICKY asks the system to recreate the service after it is killed, and the intent
        // passed back then may be null, which handleIntent allows for.
        return Service.START_STICKY;
    }
}
