package file.util;

import android.os.Environment;

import java.io.File;

/**
 * Fixed places on the device's storage, and folders on the primary (external) storage by name.
 */
public class StoragePaths {

    /** The system partition's mount point. */
    public static final File SYSTEM = new File("/system");

    /** The shared download folder's name on the primary storage. */
    public static String downloadDir = Environment.DIRECTORY_DOWNLOADS;

    public static File storageChild(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }
}
