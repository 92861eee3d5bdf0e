/*
 * Implements CloudTask's storage hooks on the Box client held by the given BoxManager, reading the
 * client and token from it on every call. Uploads go into the folder named by
 * BoxSettings.backupLocation. Listing that folder gives entries whose reference is the Box file id
 * written as a decimal string. get and delete parse that string back with Long.parseLong, so a
 * reference that is not a number throws NumberFormatException there. Downloads are turned into
 * blocking calls with a latch.
 */
package com.valdaza.apps.app.manager.cloud.box;

import com.valdaza.apps.app.manager.cloud.CloudApp;
import com.valdaza.apps.app.manager.cloud.CloudTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import lib.box.api.listeners.FileDownloadListener;
import lib.box.api.models.BoxFile;
import lib.common.core.box.BoxManager;

/** Cloud backups in the signed-in Box account's backup folder; an app's files go by their Box file ids. */
public class BoxTask extends CloudTask {

    public interface BoxTaskListener extends Listener {
    }

    protected final BoxManager manager;

    public BoxTask(BoxManager manager) {
        super(manager.getContext());
        this.manager = manager;
    }

    @Override
    protected CloudApp.CloudProvider provider() {
        return CloudApp.CloudProvider.Box;
    }

    @Override
    protected void put(String name, File file) throws IOException {
        manager.getClient().upload(manager.getToken(), file, name, BoxSettings.backupLocation);
    }

    @Override
    protected void get(String ref, File destination) throws IOException {
        // The client reports the download through its listener, so this latch of one holds the
        // calling thread until onComplete or onIOException counts it down.
        final CountDownLatch done = new CountDownLatch(1);
        final IOException[] failure = new IOException[1];
        manager.getClient().download(manager.getToken(), Long.parseLong(ref), destination, null, new FileDownloadListener() {
            @Override
            public void onComplete(String status) {
                done.countDown();
            }

            @Override
            public void onProgress(long bytes) {
            }

            @Override
            public void onIOException(IOException e) {
                failure[0] = e;
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // An IOException the listener recorded is rethrown only after the wait, on the calling
        // thread, so callers see it like any other failure of get.
        if (failure[0] != null) throw failure[0];
    }

    @Override
    protected void delete(String ref) throws IOException {
        manager.getClient().delete(manager.getToken(), Long.parseLong(ref));
    }

    @Override
    protected List<Entry> entries() throws IOException {
        List<Entry> entries = new ArrayList<Entry>();
        for (BoxFile f : manager.getClient().getFiles(manager.getToken(), BoxSettings.backupLocation)) {
            // The numeric id becomes the entry's reference string, e.g. id 42 gives "42".
            entries.add(new Entry(f.getFileName(), String.valueOf(f.getId()), f.getSize()));
        }
        return entries;
    }
}
