package app.prefs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valdaza.apps.util.download.ExampleHosts;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App helpers (despite the name): an image fetched over HTTP, a toast from any thread.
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

    /** Shows a long toast through the main thread's handler, from any thread. */
    public static void showToast(android.os.Handler handler, final android.content.Context context, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
            }
        });
    }
}
