package com.valdaza.apps.app.manager.cloud;

/** The cloud backup options, mirrored from the cloud settings screen. */
public class CloudSettings {
    /** Keep a local copy of what is backed up to the cloud. */
    public static boolean localBackups = true;
    /** Keep the downloaded backup in the backup folder after restoring it. */
    public static boolean saveWhenRestoring = true;
    /** Upload the app's data archive along with its APK. */
    public static boolean backupAppData = true;
}
