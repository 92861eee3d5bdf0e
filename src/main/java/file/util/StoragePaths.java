package file.util;

import android.os.Environment;

import java.io.File;

/**
 * Fixed places on the device's storage.
 */
public class StoragePaths {

    /** The system partition's mount point. */
    public static final File SYSTEM = new File("/system");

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
