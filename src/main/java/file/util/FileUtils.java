package file.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.zip.ZipFile;

/**
 * File names, sizes and contents as the screens and scripts use them.
 */
public class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** "&lt;number&gt; &lt;unit&gt;", e.g. "512 B", "1.50 KB", "2.00 MB". */
    public static String humanReadableSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.2f %s", size, UNITS[unit]);
    }

    /** Writes text to the file, replacing what it held; false when it can't be written. */
    public static boolean writeText(File file, String text) {
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** True when the file opens as a zip archive. */
    public static boolean isValidZip(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
