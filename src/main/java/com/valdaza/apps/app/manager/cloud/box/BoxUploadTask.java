/*
 * Box-backed task that adds an array form of uploadApps.
 */
package com.valdaza.apps.app.manager.cloud.box;

import com.valdaza.apps.app.manager.types.AppInfo;

import java.util.Arrays;

import lib.common.core.box.BoxManager;

/** Uploads apps' backups to Box. */
public class BoxUploadTask extends BoxTask {

    public BoxUploadTask(BoxManager manager) {
        super(manager);
    }

    public void uploadApps(AppInfo[] apps) {
        // Wraps the array in a fixed-size list view and passes it to the list overload.
        uploadApps(Arrays.asList(apps));
    }
}
