/*
 * Starts delete, restore and upload tasks for a Google Drive account, one per start intent, and
 * stops itself when none are running. Before looking at the action, handleIntent connects a
 * DriveManager. If that connection is null or not connected, it shows a toast and returns without
 * starting anything. One DriveTask is built for each intent and serves whichever branch matches.
 * Delete and restore read "CLOUD_APPS", while upload reads "APPS". A static counter rises for each
 * task started and falls in the listener's onFinished, and the service stops once it is at or
 * below zero.
 */
package com.valdaza.apps.app.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.cloud.drive.DriveTask;

import lib.common.core.gdrive.DriveManager;

import java.util.ArrayList;

public class DriveBackupService extends Service {

    private static int activeTasks = 0;
    /**
     * Set in onCreate and cleared in onDestroy; the tasks, the DriveManager and the toast all use
     * it.
     */
    private static Service serviceContext;
    private DriveTask.DriveTaskListener taskListener;

    public DriveBackupService() {

        taskListener = new DriveTask.DriveTaskListener() {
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
            if (activeTasks <= 0) {
                stopSelf();
            }
            return;
        }
        String action = i.getAction();
        Log.i("DriveBackupService", "Action: " + action);

        // The task is created before the connection check, so it is built even when the check
        // fails and it is never used.
        final DriveTask driveTask = new DriveTask(serviceContext);
        final DriveManager session = new DriveManager(serviceContext).connect(false);

        // The connection is checked before the action, so with a disconnected account every
        // action, known or not, ends with the toast.
        if (session == null || !session.isConnected()) {
            Toast.makeText(serviceContext, R.string.cloud_drive_not_connected, Toast.LENGTH_LONG).show();
            if (activeTasks <= 0) {
                stopSelf();
            }
            return;
        }

        if (action.equals("com.example.apps.app.manager.service.DELETE_GDRIVE_APPS")) {
            activeTasks++;
            ArrayList apps = i.getExtras().getParcelableArrayList("CLOUD_APPS");
            driveTask.setListener(taskListener);
            driveTask.deleteApps(apps);
        } else if (action.equals("com.example.apps.app.manager.service.RESTORE_GDRIVE_APPS")) {
            activeTasks++;
            ArrayList apps = i.getExtras().getParcelableArrayList("CLOUD_APPS");
            driveTask.setListener(taskListener);
            driveTask.restoreApps(apps);
        } else if (action.equals("com.example.apps.app.manager.service.UPLOAD_TO_GDRIVE")) {
            activeTasks++;
            ArrayList apps = i.getExtras().getParcelableArrayList("APPS");
            driveTask.setListener(taskListener);
            // Unlike the Box upload, the Drive task takes the list itself rather than an array.
            driveTask.uploadApps(apps);
        } else {
            // An unrecognised action starts nothing and does not touch the counter.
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
        Log.i("DriveBackupService", "onCreate()");
        serviceContext = this;
        activeTasks = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("DriveBackupService", "onDestroy()");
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
