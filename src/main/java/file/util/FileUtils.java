package file.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.zip.ZipFile;

/**
 * File names, sizes and dates as the screens show them.
 */
public class FileUtils {

    /** Date patterns for file and download times; [6] is the date with time of day. */
    public static final String[] DATE_FORMATS = {
            "yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy", "MMM d, yyyy", "MMMM d, yyyy",
            "yyyy-MM-dd HH:mm", "MMM d, yyyy h:mm a"
    };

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

    /** The extension after the last dot of the name, without the dot; "" when there is none. */
    public static String extensionOf(String name) {
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        return dot > slash ? name.substring(dot + 1) : "";
    }

    /** The last part of a path, e.g. "b.apk" for "/a/b.apk". */
    public static String fileNameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Deletes the file, or the folder with all it holds; true when nothing is left. */
    public static boolean deleteRecursively(java.io.File file) {
        java.io.File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (java.io.File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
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

    /** True when the file is gzip data whose first block is a tar header ("ustar" at 257). */
    public static boolean isValidTarGz(File file) {
        try (java.io.DataInputStream in = new java.io.DataInputStream(
                new java.util.zip.GZIPInputStream(new java.io.FileInputStream(file)))) {
            byte[] header = new byte[512];
            in.readFully(header);
            return new String(header, 257, 5, java.nio.charset.StandardCharsets.US_ASCII).equals("ustar");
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

    /** The app's cache folder: on the external storage when there is one, else the internal one. */
    public static File getCacheDir(android.content.Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
