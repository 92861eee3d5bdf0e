/*
 * Checks and requests runtime permissions. Storage needs a grant only on API 23 and later, and
 * notifications only on API 33 and later. Below those levels, the checks return true without
 * asking the system.
 */
package com.valdaza.apps.rom.installer.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Permissions {
    /**
     * Computed once when the class loads, from the running SDK level.
     */
    private static final boolean storagePermissionRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    private static final boolean notificationPermissionRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;


    public static boolean canPostNotifications(Context context) {
        if (!notificationPermissionRequired)
            return true;

        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        if (!storagePermissionRequired)
            return true;

        // Both read and write must be granted; a single grant returns false.
        return (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * TargetApi only silences lint and does not guard the call, so callers must check the SDK
     * level first.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static void requestNotificationPermission(Activity activity) {
        // Request code 1 for notifications and 0 for storage lets the activity's result callback
        // tell the two apart.
        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestStoragePermission(Activity activity) {
        activity.requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 0);
    }
}
