package com.valdaza.apps.app.manager.cloud.dropbox;

/** The Dropbox folder backups go to (ends with a separator). */
public class DropboxSettings {
    public static String backupLocation = "/App Backups/";
}
