/*
 * Starts delete, restore and upload tasks for a Dropbox account, one per start intent, and stops
 * itself when none are running. onCreate stores a static DropboxManager from getInstance along
 * with the service context. handleIntent runs an action only while that manager reports a linked
 * account. Delete and restore read "CLOUD_APPS", while upload reads "APPS". Each branch creates
 * its own DropboxTask with the shared listener, and a static counter of running tasks decides when
 * stopSelf is called.
 */
package com.valdaza.apps.app.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valdaza.apps.app.manager.cloud.dropbox.DropboxTask;

import lib.common.core.dropbox.DropboxManager;

import java.util.ArrayList;

public class DropboxBackupService extends Service {

    private static int activeTasks = 0;
    /**
     * Assigned in onCreate and not cleared in onDestroy, so it keeps its value until the next
     * onCreate replaces it.
     */
    private static DropboxManager dropboxManager;
    private static Service serviceContext;
    private DropboxTask.DropboxTaskListener taskListener;

    public DropboxBackupService() {

        taskListener = new DropboxTask.DropboxTaskListener() {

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
        // A null intent starts nothing and stops the service if no task is running.
        if (i == null) {
            if (activeTasks <= 0)
                stopSelf();
            return;
        }
        String action = i.getAction();
        Log.i("DropboxBackupService", "Action: " + action);

        // The linked check is part of each condition, so an unlinked account sends every action to
        // the final else.
        if (action.equals("com.example.apps.app.manager.service.DELETE_CLOUD_APPS") && dropboxManager.isLinked()) {
            activeTasks++;
            ArrayList apps = i.getExtras().getParcelableArrayList("CLOUD_APPS");
            // Each task is built from the static service context, not from the listener's
            // instance.
            DropboxTask task = new DropboxTask(serviceContext);
            task.setListener(taskListener);
            task.deleteApps(apps);
        } else if (action.equals("com.example.apps.app.manager.service.RESTORE_CLOUD_APPS") && dropboxManager.isLinked()) {
            activeTasks++;
            ArrayList apps = i.getExtras().getParcelableArrayList("CLOUD_APPS");
            DropboxTask task = new DropboxTask(serviceContext);
            task.setListener(taskListener);
            task.restoreApps(apps);
        } else if (action.equals("com.example.apps.app.manager.service.UPLOAD_TO_DROPBOX") && dropboxManager.isLinked()) {
            activeTasks++;
            ArrayList apps = i.getExtras().getParcelableArrayList("APPS");
            DropboxTask task = new DropboxTask(serviceContext);
            task.setListener(taskListener);
            task.uploadApps(apps);
        } else {
            // Reached for an unknown action or an unlinked account; the counter is not changed,
            // and the service stops only if no task is running.
            if (activeTasks <= 0)
                stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("DropboxBackupService", "onCreate()");
        serviceContext = this;
        dropboxManager = DropboxManager.getInstance(this);
        activeTasks = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("DropboxBackupService", "onDestroy()");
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
        // START_STICKY lets the system restart the service after it is killed, which is why a null
        // intent is handled above.
        return Service.START_STICKY;
    }
}
