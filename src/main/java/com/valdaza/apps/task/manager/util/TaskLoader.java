/*
 * Lists the running processes from the ActivityManager, pairs each with the first running service
 * sharing its pid and the first task whose base activity belongs to its package, and builds a Task
 * for each one. Processes named in the ignore list are dropped, and so are system tasks unless
 * showSystem is set. load does this on a worker thread, fetches each task's label and icon there,
 * and posts every callback to the main thread in call order. cancel stops the callbacks that have
 * not yet run, but not the thread.
 */
package com.valdaza.apps.task.manager.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valdaza.apps.task.manager.types.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.lifecycle.AppContextProvider;

/**
 * Loads the running processes from the ActivityManager, each joined with its running service and
 * task and read from /proc, with its label and icon. {@link #load} works on its own thread and
 * reports to its listener on the main thread.
 */
public class TaskLoader {

    /**
     * Callbacks arrive on the main thread in this order: onStart, then onLoadCount, then one
     * onLoadProgress per task, then onLoadFinished.
     */
    public interface LoadListener {
        void onLoadCount(int totalCount);

        void onStart();

        void onLoadProgress(int totalCount, int numLoaded, Task task);

        void onLoadFinished(List<Task> results);
    }

    /**
     * One handler shared by every loader; its queue keeps the posts of one load in the order they
     * were made.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the application context, not the one passed in, because the worker thread keeps using
     * it after the constructor returns.
     */
    private final Context context;
    private final boolean showSystem;
    private final List<String> ignoreList;
    /**
     * Volatile so that cancel, called on the main thread, and the check in post see the same
     * value.
     */
    private volatile boolean cancelled;

    public TaskLoader(Context context, boolean showSystem, List<String> ignoreList) {
        this.context = context.getApplicationContext();
        this.showSystem = showSystem;
        this.ignoreList = ignoreList;
    }

    /** The running task of one package (its main process), or null when it is not running. */
    public static Task loadTask(String packageName) {
        // Loads with system processes shown and nothing ignored, then matches by exact process
        // name. A process such as "com.foo:remote" never matches "com.foo", so the result is the
        // package's main process only.
        Context context = AppContextProvider.getDefaultApplication();
        for (Task task : loadTasks(context, true, Collections.<String>emptyList())) {
            if (task.processName.equals(packageName)) return task;
        }
        return null;
    }

    static List<Task> loadTasks(Context context, boolean showSystem, List<String> ignoreList) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> bootList = new AppSettings(context).getBootKillList();
        List<RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        List<RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
        List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        List<Task> tasks = new ArrayList<Task>();
        // No process list yields an empty result instead of a failure.
        if (processes == null) return tasks;
        for (RunningAppProcessInfo process : processes) {
            // The ignore list is matched against the full process name, suffix included.
            if (ignoreList.contains(process.processName)) continue;
            Task task = new Task(process, serviceOf(process, services), taskOf(process, runningTasks),
                    bootList, true);
            if (task.isSystem && !showSystem) continue;
            tasks.add(task);
        }
        return tasks;
    }

    private static RunningServiceInfo serviceOf(RunningAppProcessInfo process,
                                                List<RunningServiceInfo> services) {
        if (services != null) {
            for (RunningServiceInfo service : services) {
                // The first service with the same pid wins; later services of that process are not
                // attached.
                if (service.pid == process.pid) return service;
            }
        }
        return null;
    }

    private static RunningTaskInfo taskOf(RunningAppProcessInfo process, List<RunningTaskInfo> tasks) {
        // Drops any ":suffix" from the process name, so "com.foo:remote" looks for tasks of
        // "com.foo".
        String packageName = process.processName.split(":")[0];
        if (tasks != null) {
            for (RunningTaskInfo task : tasks) {
                if (task.baseActivity != null && task.baseActivity.getPackageName().equals(packageName))
                    return task;
            }
        }
        return null;
    }

    public void load(final LoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted straight to the handler rather than through post, so onStart runs even if
                // cancel was called first. Because it is posted before the thread starts, it
                // always precedes the other callbacks.
                listener.onStart();
            }
        });
        new Thread("TaskLoader") {
            @Override
            public void run() {
                final List<Task> tasks = loadTasks(context, showSystem, ignoreList);
                final int total = tasks.size();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadCount(total);
                    }
                });
                for (int i = 0; i < total; i++) {
                    final Task task = tasks.get(i);
                    // The label and icon are fetched here, off the main thread, before the task is
                    // handed to onLoadProgress.
                    task.getLabel(context.getPackageManager());
                    task.getIcon(context);
                    // Counts from 1, so the last progress call reports numLoaded equal to
                    // totalCount.
                    final int loaded = i + 1;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadProgress(total, loaded, task);
                        }
                    });
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadFinished(tasks);
                    }
                });
            }
        }.start();
    }

    private void post(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the callback runs, not when it is posted. A callback
                // already queued before cancel is therefore dropped as well.
                if (!cancelled) runnable.run();
            }
        });
    }

    public void cancel() {
        // Only the callbacks are stopped; the worker still finishes its loop.
        cancelled = true;
    }
}
