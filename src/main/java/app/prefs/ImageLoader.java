package app.prefs;

import android.os.Environment;

/**
 * Small device helpers.
 */
public class ImageLoader {

    /** Whether the primary external storage is mounted for writing. */
    public static boolean isExternalWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
