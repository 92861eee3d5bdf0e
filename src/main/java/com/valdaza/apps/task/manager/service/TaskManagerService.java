/*
 * Runs the boot-time work asked for in the settings and then stops itself. A start intent reaches
 * handleCommand, which stores this instance and a fresh AppSettings in static fields. For the boot
 * action it starts a worker thread that first applies the saved minfree values through
 * TaskMenu.applyMinfree and then kills each package on the boot kill list through ProcessKiller.
 * Two static flags mark which step is running. Each way out of that thread posts stopRunnable to
 * the static handler, and that stops the service only when both flags are clear.
 */
package com.valdaza.apps.task.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.valdaza.apps.task.manager.util.AppSettings;
import com.valdaza.apps.task.manager.util.ProcessKiller;

import lib.apps.common.tasks.manager.views.TaskMenu;
import shell.exec.Shell;

import java.util.List;

public class TaskManagerService extends Service {

        private static TaskManagerService instance;
        /**
         * Handler() binds to the looper of the thread that first loads this class. stopRunnable,
         * posted from the worker thread, therefore runs on that looper's thread rather than on the
         * worker.
         */
        private static final Handler sHandler = new Handler();
        private static AppSettings settings;
        /**
         * These flags are read by stopIfIdle. The worker thread sets each one around its step and
         * clears it on every exit path, including the exception path.
         */
        private static boolean isApplyingMinfree = false;
        private static boolean isKillingPackages = false;

        private void handleCommand(Intent intent) {
                try {
                        // Both static fields must be set before runBootTasks, because the worker
                        // thread reads settings and instance through them rather than through
                        // this.
                        settings = new AppSettings(this);
                        instance = this;
                        Log.d("TaskManagerService", "handleCommand(" + intent.getAction() + ")");
                        if ("com.valdaza.apps.task.manager.intent.action.BOOT".equals(intent.getAction())) {
                                runBootTasks();
                        }
                } catch (Exception e) {
                        // This also catches a null intent, which the system passes when it
                        // recreates a sticky service: getAction then throws, and the service stops
                        // here instead of running boot work.
                        Log.e("TaskManagerService", "Failed starting TaskManagerService", e);
                        stopSelf();
                }
        }

        private Runnable stopRunnable = new Runnable() {
                @Override
                public void run() {
                        stopIfIdle();
                }
        };

        private void runBootTasks() {
                new Thread() {

                        @Override
                        public void run() {
                                // Gives the worker thread a Looper before it calls into TaskMenu
                                // and ProcessKiller.
                                Looper.prepare();
                                try {
                                        // Apply minfree values
                                        Log.i("TaskManagerService", "Setting minfree parameters at boot...");
                                        isApplyingMinfree = true;
                                        // A null value means no minfree values were saved.
                                        // Applying is then skipped and only a log line is written.
                                        String minfreeValues = settings.getString("saved_minfree_value", null);
                                        if (minfreeValues != null) {
                                                Shell.Result result = TaskMenu.applyMinfree(minfreeValues);
                                                Log.i("TaskManagerService", "~-~-~-~- Minfree Results ~-~-~-~-");
                                                Log.i("TaskManagerService", "minfree values: " + minfreeValues);
                                                Log.i("TaskManagerService", "stdout: " + result.stdout);
                                                Log.i("TaskManagerService", "stderr: " + result.stderr);
                                                Log.i("TaskManagerService", "exit_value: " + result.exitCode);
                                                Log.i("TaskManagerService", "~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~");
                                        } else {
                                                Log.i("TaskManagerService", "No minfree values saved. Skipped setting minfree parameters");
                                        }
                                        isApplyingMinfree = false;

                                        // Kill processes
                                        List<String> bootList = settings.getBootKillList();
                                        // Read once and passed unchanged to every killPackage call
                                        // in the loop below.
                                        boolean chuckNorris = settings.getBoolean("boot_killer_chuck_norris", false);
                                        Log.i("TaskManagerService", "Killing startup packages...");
                                        isKillingPackages = true;
                                        // An empty list clears the flag and posts the stop check
                                        // itself. The early return skips the loop and its own
                                        // post.
                                        if (bootList.isEmpty()) {
                                                Log.i("TaskManagerService", "No packages set to be killed at boot");
                                                isKillingPackages = false;
                                                sHandler.post(stopRunnable);
                                                return;
                                        }
                                        for (String packageName : bootList) {
                                                // Three packages are never killed even if listed:
                                                // com.android.systemui, "android" (the package name
                                                // Task gives to the "system" process), and this
                                                // app's own package.
                                                if (!packageName.equals("com.android.systemui")
                                                                && !packageName.equals("android")
                                                                && !packageName.equals(instance
                                                                                .getPackageName())) {
                                                        Log.i("TaskManagerService", "Killing " + packageName);
                                                        ProcessKiller.killPackage(instance, chuckNorris, packageName);
                                                }
                                        }
                                        isKillingPackages = false;
                                        // Both flags are clear by now, so the posted stopIfIdle
                                        // call stops the service.
                                        sHandler.post(stopRunnable);
                                } catch (Exception e) {
                                        Log.e("TaskManagerService", "Failed running boot tasks", e);
                                        // Both flags are reset whichever step threw. Without that
                                        // reset, stopIfIdle would leave the service running.
                                        isApplyingMinfree = false;
                                        isKillingPackages = false;
                                        sHandler.post(stopRunnable);
                                }
                        }

                }.start();
        }

        private void stopIfIdle() {
                // The check runs on the handler's thread, so it sees the flags as the worker last
                // wrote them before posting.
                if (!isApplyingMinfree && !isKillingPackages) {
                        stopSelf();
                }
        }

        @Override
        public IBinder onBind(Intent arg0) {
                // Binding is not supported. The service is only driven by start intents.
                return null;
        }

        @Override
        public void onDestroy() {
                super.onDestroy();

                isApplyingMinfree = false;
        }

        @Override
        public void onStart(Intent intent, int startId) {
                handleCommand(intent);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
                handleCommand(intent);

                // START_STICKY asks the system to recreate the service after its process is
                // killed.
                return START_STICKY;
        }

}
