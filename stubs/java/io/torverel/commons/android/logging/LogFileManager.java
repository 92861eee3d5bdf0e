// Stand-in for the publisher's commons log-file manager (io.torverel.commons.android.logging),
// which no registry serves. Written from SupportEmailSender's calls only.
package io.torverel.commons.android.logging;

import android.content.Context;

import java.io.File;

public final class LogFileManager {

    private static LogFileManager instance;
    private final File logFile;

    private LogFileManager(Context context) {
        logFile = new File(context.getFilesDir(), "log.txt");
    }

    public static synchronized LogFileManager getInstance(Context context) {
        if (instance == null) instance = new LogFileManager(context.getApplicationContext());
        return instance;
    }

    public File getLogFile() {
        return logFile;
    }
}
