package file.util;

import java.io.File;

/**
 * Fixed places on the device's storage.
 */
public class StoragePaths {

    /** The system partition's mount point. */
    public static final File SYSTEM = new File("/system");
}
