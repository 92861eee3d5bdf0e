/*
 * Implements CloudTask's storage hooks on Google Drive, with uploads and listings in the folder
 * GdriveManager.backupLocation; an entry's reference is the Drive item id. Every hook opens its
 * own connection through drive(). The ids of an app's backup files are kept in the app's driveIds
 * array.
 */
package com.valdaza.apps.app.manager.cloud.drive;

import android.content.Context;

import com.valdaza.apps.app.manager.cloud.CloudApp;
import com.valdaza.apps.app.manager.cloud.CloudTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.common.core.gdrive.DriveItem;
import lib.common.core.gdrive.DriveManager;
import lib.common.core.gdrive.GdriveManager;

/** Cloud backups in the signed-in Google Drive's backup folder; an app's four files go by their Drive ids. */
public class DriveTask extends CloudTask {

    public interface DriveTaskListener extends Listener {
    }

    public DriveTask(Context context) {
        super(context);
    }

    /**
     * connect(false) yields null when no connection is made; that becomes an IOException, so every
     * hook fails the same way when Drive is not connected.
     */
    private DriveManager drive() throws IOException {
        DriveManager drive = new DriveManager(context).connect(false);
        if (drive == null) throw new IOException("Google Drive is not connected");
        return drive;
    }

    @Override
    protected CloudApp.CloudProvider provider() {
        return CloudApp.CloudProvider.GoogleDrive;
    }

    @Override
    protected void put(String name, File file) throws IOException {
        drive().insert(GdriveManager.backupLocation, name, file);
    }

    @Override
    protected void get(String ref, File destination) throws IOException {
        // downloadFile reports failure as false, which is turned into an IOException naming the
        // id.
        if (!DriveManager.downloadFile(drive(), ref, destination)) throw new IOException("Download failed: " + ref);
    }

    @Override
    protected void delete(String ref) throws IOException {
        drive().delete(ref);
    }

    @Override
    protected List<Entry> entries() throws IOException {
        List<Entry> entries = new ArrayList<Entry>();
        for (DriveItem item : drive().list(GdriveManager.backupLocation)) {
            entries.add(new Entry(item.title, item.id, item.fileSize));
        }
        return entries;
    }

    @Override
    protected String[] refs(CloudApp app) {
        // An app with no stored ids gets a fresh array of four nulls, not its own field; the ids
        // stay on the app only once setRefs stores an array.
        return app.driveIds != null ? app.driveIds : new String[4];
    }

    @Override
    protected void setRefs(CloudApp app, String[] refs) {
        app.driveIds = refs;
    }
}
