// Stand-in for the publisher's commons log writer (io.torverel.commons.android.logging),
// which no registry serves. Written from SupportEmailSender's calls only: it writes this
// process's log (logcat -d) into the log file.
package io.torverel.commons.android.logging;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class LogFileWriter {

    public static void writeLogFile(Context context) {
        File file = LogFileManager.getInstance(context).getLogFile();
        try {
            new ProcessBuilder("logcat", "-d").redirectErrorStream(true)
                    .redirectOutput(file).start().waitFor();
        } catch (IOException | InterruptedException ignored) {
        }
    }
}
