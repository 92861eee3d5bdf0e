/*
 * Starts delete, restore and upload tasks for a Box account, one per start intent, and stops
 * itself when none are running. handleIntent builds a BoxManager from the static service context,
 * and each action runs only while that manager reports a logged-in account. Delete and restore
 * read the "CLOUD_APPS" extra, while upload reads "APPS". A static counter rises for each task
 * started and falls in the listener's onFinished, and the service stops once it is at or below
 * zero.
 */
package com.valdaza.apps.app.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valdaza.apps.app.manager.cloud.box.BoxDeleteTask;
import com.valdaza.apps.app.manager.cloud.box.BoxRestoreTask;
import com.valdaza.apps.app.manager.cloud.box.BoxTask;
import com.valdaza.apps.app.manager.cloud.box.BoxUploadTask;
import com.valdaza.apps.app.manager.types.AppInfo;

import lib.common.core.box.BoxManager;

import java.util.ArrayList;
import java.util.List;

public class BoxBackupService extends Service {

    private static int activeTasks = 0;
    /**
     * Set in onCreate and cleared in onDestroy, so handleIntent depends on onCreate having run.
     */
    private static Service serviceContext;
    private BoxTask.BoxTaskListener taskListener;

    public BoxBackupService() {

        // The listener is built in the constructor and shared by every task this instance starts.
        taskListener = new BoxTask.BoxTaskListener() {

            @Override
            public void onFinished() {
                activeTasks--;
                if (activeTasks <= 0) {
                    stopSelf();
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void handleIntent(Intent i) {
        // A null intent, as a sticky restart can deliver, starts nothing and stops the service if
        // no task is running.
        if (i == null) {
            if (activeTasks <= 0) {
                stopSelf();
            }
            return;
        }

        // A new BoxManager is created for each intent, built from the static context rather than
        // from this instance.
        BoxManager boxManager = new BoxManager(serviceContext);
        String action = i.getAction();
        Log.i("BoxBackupService", "Action: " + action);

        // The login check is part of each condition, so when the account is logged out every
        // action falls through to the final else.
        if (action.equals("com.example.apps.app.manager.service.DELETE_BOX_APPS") && boxManager.isLoggedIn()) {
            activeTasks++;
            BoxDeleteTask task = new BoxDeleteTask(boxManager);
            // The raw list of cloud entries is passed to the task unchanged.
            ArrayList apps = i.getExtras().getParcelableArrayList("CLOUD_APPS");
            task.setListener(taskListener);
            task.deleteApps(apps);
        } else if (action.equals("com.example.apps.app.manager.service.RESTORE_BOX_APPS") && boxManager.isLoggedIn()) {
            activeTasks++;
            BoxRestoreTask task = new BoxRestoreTask(boxManager);
            ArrayList apps = i.getExtras().getParcelableArrayList("CLOUD_APPS");
            task.setListener(taskListener);
            task.restoreApps(apps);
        } else if (action.equals("com.example.apps.app.manager.service.UPLOAD_TO_BOX") && boxManager.isLoggedIn()) {
            activeTasks++;
            BoxUploadTask task = new BoxUploadTask(boxManager);
            List<AppInfo> apps = i.getExtras().getParcelableArrayList("APPS");
            task.setListener(taskListener);
            // Upload takes an array, so the list is converted first.
            task.uploadApps(apps.toArray(new AppInfo[0]));
        } else {
            if (activeTasks <= 0) {
                stopSelf();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BoxBackupService", "onCreate()");
        serviceContext = this;
        activeTasks = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("BoxBackupService", "onDestroy()");
        activeTasks = 0;
        serviceContext = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        this.handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.handleIntent(intent);
        return Service.START_STICKY;
    }
}
