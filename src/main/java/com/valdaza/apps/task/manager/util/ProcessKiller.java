package com.valdaza.apps.task.manager.util;

import android.content.Context;

import shell.BinaryPaths;
import shell.ExternalStorage;

/**
 * Kills packages as root. The normal mode asks the processes to end (SIGTERM); "Chuck Norris" mode
 * kills them outright (SIGKILL).
 */
public class ProcessKiller {

    /** Processes of the platform itself: never typed as applications. */
    public static boolean isSystemProcess(String processName) {
        return processName.equals("system") || processName.equals("com.android.systemui")
                || processName.equals("com.android.phone") || processName.startsWith("android.process.")
                || processName.startsWith("/");
    }

    /**
     * Kills every process named after the package. The system UI, the platform ("android") and
     * this app are never killed. Returns whether the kill command succeeded.
     */
    public static boolean killPackage(Context context, boolean chuckNorris, String packageName) {
        if (packageName.equals("com.android.systemui") || packageName.equals("android")
                || packageName.equals(context.getPackageName())) {
            return false;
        }
        String signal = chuckNorris ? " -9 " : " ";
        return ExternalStorage.run(BinaryPaths.pathOf("busybox") + " killall" + signal + packageName)
                .isSuccess();
    }
}
