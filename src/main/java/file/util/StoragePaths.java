package file.util;

import android.os.Environment;

import java.io.File;

/**
 * The device's storage: folders on the primary (external) storage by name, and fixed places.
 */
public class StoragePaths {

    /** The shared download folder's name on the primary storage. */
    public static String downloadDir = Environment.DIRECTORY_DOWNLOADS;

    /** The primary (emulated) storage, and its path. */
    public static final File primaryStorage = Environment.getExternalStorageDirectory();
    public static final String primaryStoragePath = primaryStorage.getAbsolutePath();
    /** The primary storage under the path the device's shell and recovery know it by. */
    public static final File externalStorage = new File("/sdcard");

    /** The system partition's mount point. */
    public static final File SYSTEM = new File("/system");

    public static File storageChild(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** The first removable volume (an SD card), or null when there is none. */
    public static File firstSecondaryStorage() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary == null || secondary.isEmpty()) {
            return null;
        }
        File dir = new File(secondary.split(":")[0]);
        return dir.isDirectory() ? dir : null;
    }
}
