package com.valdaza.apps.app.manager.cloud.box;

/** The Box folder backups go to. */
public class BoxSettings {
    public static String backupLocation = "App Backups";
}
