/*
 * Implements CloudTask's storage hooks on the Dropbox API taken from the shared DropboxManager;
 * each file's reference is its full Dropbox path under DropboxSettings.backupLocation. Streams are
 * opened with try-with-resources, so the local file is closed even when the API call throws.
 */
package com.valdaza.apps.app.manager.cloud.dropbox;

import android.content.Context;

import com.dropbox.client2.android.AndroidAuthSession;
import com.valdaza.apps.app.manager.cloud.CloudApp;
import com.valdaza.apps.app.manager.cloud.CloudTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lib.common.core.dropbox.DropboxManager;
import com.dropbox.client2.DropboxAPI;

/** Cloud backups in the linked Dropbox's backup location; the apps' files are named by path. */
public class DropboxTask extends CloudTask {

    public interface DropboxTaskListener extends Listener {
    }

    private final DropboxAPI<AndroidAuthSession> api;

    public DropboxTask(Context context) {
        super(context);
        // The API is read once here, so a later change to the manager's api field is not seen by
        // this task.
        api = DropboxManager.getInstance(context).api;
    }

    @Override
    protected CloudApp.CloudProvider provider() {
        return CloudApp.CloudProvider.Dropbox;
    }

    @Override
    protected void put(String name, File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // backupLocation already ends with '/', so a name "foo" is stored as "/App
            // Backups/foo".
            api.putFile(DropboxSettings.backupLocation + name, in);
        }
    }

    @Override
    protected void get(String ref, File destination) throws IOException {
        try (OutputStream out = new FileOutputStream(destination)) {
            api.getFile(ref, out);
        }
    }

    @Override
    protected void delete(String ref) throws IOException {
        api.delete(ref);
    }

    @Override
    protected List<Entry> entries() throws IOException {
        List<Entry> entries = new ArrayList<Entry>();
        for (DropboxAPI.Entry e : api.list(DropboxSettings.backupLocation)) {
            // The display name is the text after the last '/', e.g. "/App Backups/foo" gives
            // "foo"; the full path stays as the reference.
            entries.add(new Entry(e.path.substring(e.path.lastIndexOf('/') + 1), e.path, e.bytes));
        }
        return entries;
    }
}
