/*
 * Runs as a started service that turns the extras of each start Intent into a DownloadTask,
 * configures it and starts it. A receiver registered in onCreate listens for cancel, error and
 * finish broadcasts. One second after each of these, and after a failed start, the service checks
 * DownloadTask.getAllTasks() and stops itself only when none remain. onDestroy drops pending
 * checks and unregisters the receiver.
 */
package com.valdaza.apps.util.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class DownloadService extends Service {

    private static final String logTag = DownloadService.class.getName();
    /**
     * Static, so every instance posts to one Handler bound to the Looper of the thread that loads
     * the class.
     */
    private static final Handler handler = new Handler();

    private Runnable stopServiceTask = new Runnable() {
        @Override
        public void run() {
            // Stopping only on an empty task list keeps the service alive while other downloads
            // are still running.
            if (DownloadTask.getAllTasks().isEmpty()) {
                DownloadService.this.stopSelf();
            }
        }
    };

    private BroadcastReceiver downloadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valdaza.apps.DOWNLOAD_STARTED")) {
            } else if (action.equals("com.valdaza.apps.DOWNLOAD_CANCELLED")) {
                // Each post queues another delayed check rather than replacing an earlier one; all
                // of them are removed in onDestroy.
                handler.postDelayed(stopServiceTask, 1000);
            } else if (action.equals("com.valdaza.apps.DOWNLOAD_ERROR")) {
                handler.postDelayed(stopServiceTask, 1000);
            } else if (action.equals("com.valdaza.apps.DOWNLOAD_UPDATED")) {
            } else if (action.equals("com.valdaza.apps.DOWNLOAD_FINISHED")) {
                handler.postDelayed(stopServiceTask, 1000);
            }
        }
    };

    /**
     * Reads configuration from the extras: -1 for timeout or retries leaves the task default, and
     * the three flags default to true. A single DOWNLOAD_INFO wins over a list, and with neither
     * the task gets an empty list. A missing intent or missing extras throws into the catch.
     */
    private void handleStartIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            ArrayList<DownloadInfo> downloads = new ArrayList<>();
            Intent cancelIntent = extras.getParcelable("com.valdaza.apps.CANCEL_DOWNLOAD_INTENT");
            Intent finishIntent = extras.getParcelable("com.valdaza.apps.FINISH_DOWNLOAD_INTENT");
            int connectionTimeout = extras.getInt("com.valdaza.apps.CONNECTION_TIMEOUT", -1);
            int maxRetries = extras.getInt("com.valdaza.apps.MAX_RETRIES", -1);
            boolean sendBroadcasts = extras.getBoolean("com.valdaza.apps.SEND_BROADCASTS", true);
            boolean showNotification = extras.getBoolean("com.valdaza.apps.SHOW_NOTIFICATION_PROGRESS", true);
            boolean storeInDatabase = extras.getBoolean("com.valdaza.apps.STORE_IN_DATABASE", true);

            if (extras.containsKey("com.valdaza.apps.DOWNLOAD_INFO")) {
                downloads.add((DownloadInfo) extras.getParcelable("com.valdaza.apps.DOWNLOAD_INFO"));
            } else if (extras.containsKey("com.valdaza.apps.EXTRA_DOWNLOAD_LIST")) {
                downloads.addAll(extras.getParcelableArrayList("com.valdaza.apps.EXTRA_DOWNLOAD_LIST"));
            }
            // All with* options are applied before start so the running task already sees them.
            DownloadTask task = new DownloadTask(downloads);
            if (showNotification)
                task.withNotificationAndIntents(DownloadService.this, finishIntent, cancelIntent);
            if (connectionTimeout != -1)
                task.withTimeout(connectionTimeout);
            if (maxRetries != -1)
                task.withMaxRetries(maxRetries);
            if (sendBroadcasts)
                task.withBroadcasts(DownloadService.this);
            if (storeInDatabase)
                task.withHistory(DownloadService.this);
            task.start();
        } catch (Exception e) {
            Log.e(logTag, "Failed starting the download!", e);
            // A failed start still schedules the stop check so an idle service does not linger.
            handler.postDelayed(stopServiceTask, 1000);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; only started use is supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valdaza.apps.DOWNLOAD_CANCELLED");
        filter.addAction("com.valdaza.apps.DOWNLOAD_ERROR");
        filter.addAction("com.valdaza.apps.DOWNLOAD_FINISHED");
        // From Android 14 a receiver of the app's own broadcasts must say it is not exported
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
            registerReceiver(downloadStatusReceiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(downloadStatusReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Removing pending checks first keeps stopSelf from running against a destroyed service.
        handler.removeCallbacks(stopServiceTask);
        unregisterReceiver(downloadStatusReceiver);
        super.onDestroy();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        // Shares handleStartIntent with onStartCommand, so both entry points start downloads the
        // same way.
        handleStartIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStartIntent(intent);
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which handleStartIntent catches.
        return START_STICKY;
    }
}
