package file.util;

import android.os.Environment;

import java.io.File;


/**
 * The device's storage volumes: the primary (emulated) one and any removable ones.
 */
public class StoragePaths {

    public static final File primaryStorage = Environment.getExternalStorageDirectory();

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
