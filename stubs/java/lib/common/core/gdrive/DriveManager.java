package lib.common.core.gdrive;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import lib.common.core.cloud.IdFileStore;

/**
 * Stand-in for the Google Drive files service and its session (reached through Play services, not
 * served here). No network: it connects only while {@link GdriveManager} has a signed-in account,
 * and keeps that account's files, under ids, in the stand-in's folder.
 */
public class DriveManager {

    public DriveManager(Context context) {
    }

    /** The Drive of the signed-in account, or null when none is signed in. */
    public static DriveManager getInstance(Context context) {
        return GdriveManager.getAccountFolder() == null ? null : new DriveManager(context);
    }

    /** This session once connected, or null when no account is signed in. */
    public DriveManager connect(boolean interactive) {
        return isConnected() ? this : null;
    }

    public boolean isConnected() {
        return GdriveManager.getAccountFolder() != null;
    }

    private static IdFileStore store() throws IOException {
        File folder = GdriveManager.getAccountFolder();
        if (folder == null) throw new IOException("Not signed in to Google Drive");
        return new IdFileStore(folder);
    }

    private static DriveItem item(File f) {
        return new DriveItem(String.valueOf(IdFileStore.idOf(f)), f.getName(), f.length(), f.lastModified());
    }

    /** Stores the file's bytes in the folder under the title (a file of that title gets the new bytes). */
    public DriveItem insert(String folder, String title, File content) throws IOException {
        try (InputStream in = new FileInputStream(content)) {
            store().put(folder, title, in);
        }
        for (DriveItem item : list(folder)) if (item.title.equals(title)) return item;
        throw new IOException("Upload failed: " + title);
    }

    public List<DriveItem> list(String folder) throws IOException {
        List<DriveItem> items = new ArrayList<DriveItem>();
        for (File f : store().list(folder)) items.add(item(f));
        return items;
    }

    public void delete(String id) throws IOException {
        if (!store().delete(Long.parseLong(id))) throw new IOException("File not found: " + id);
    }

    /** Downloads the file with that id to the destination; false when it fails. */
    public static boolean downloadFile(DriveManager gdm, String id, File destination) {
        try {
            File file = store().find(Long.parseLong(id));
            if (file == null) return false;
            Files.copy(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }
}
