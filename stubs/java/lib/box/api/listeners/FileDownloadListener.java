package lib.box.api.listeners;

import java.io.IOException;

/** Stand-in for the Box v1 library's download callback (status when done, progress in bytes). */
public interface FileDownloadListener {
    void onComplete(String status);

    void onProgress(long bytes);

    void onIOException(IOException e);
}
