package app.prefs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.valdaza.apps.util.download.ExampleHosts;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App helpers (despite the name): an image fetched over HTTP, the storage state.
 */
public class ImageLoader {

    /** The image at url, or null when it can't be fetched or decoded. Blocks: call off the main thread. */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ExampleHosts.resolve(url)).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Whether the primary external storage is mounted for writing. */
    public static boolean isExternalWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
