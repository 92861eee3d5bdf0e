package lib.common.core.utils.storage;

import android.os.Environment;

public class StorageUtils {

    /** True when the external storage (the backups' home) is mounted writable. */
    public static boolean isSdCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
