package shell;

import android.content.Context;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's system properties, read with {@code getprop} (ro.rommanager.developerid,
 * ro.modversion); and file operations that fall back to root where the app may not write.
 */
public class SystemProperties {

    /** The property's value, or def when it is unset or empty. */
    public static String get(String key, String def) {
        shell.exec.Shell.Result result = ExternalStorage.runCommand("getprop " + key);
        String value = result.stdout == null ? "" : result.stdout.trim();
        return value.isEmpty() ? def : value;
    }

    /** Makes the folder and its parents, as root when the app can't; true when it exists. */
    public static boolean makeDirectories(java.io.File dir) {
        return dir.isDirectory() || dir.mkdirs() || ExternalStorage.run("mkdir -p " + quote(dir)).isSuccess();
    }

    /** The name some callers use for {@link #makeDirectories(java.io.File)}. */
    public static boolean mkdirs(java.io.File dir) {
        return makeDirectories(dir);
    }

    /** Deletes the file or folder with all it holds, as root. */
    public static boolean delete(java.io.File file) {
        return ExternalStorage.run("rm -rf " + quote(file)).isSuccess();
    }

    /** Copies the file or folder with all it holds, keeping modes, as root. */
    public static boolean copy(java.io.File from, java.io.File to) {
        return ExternalStorage.run("cp -a " + quote(from) + " " + quote(to)).isSuccess();
    }

    private static String quote(java.io.File file) {
        return "'" + file.getAbsolutePath().replace("'", "'\\''") + "'";
    }

    /** The files under dir (at any depth) whose names match the glob, as find lists them. */
    public static List<File> findFiles(Context context, String dir, String glob) {
        List<File> files = new ArrayList<>();
        shell.exec.Shell.Result result = ExternalStorage.runCommand(
                "find \"" + dir + "\" -type f -name '" + glob + "' 2>/dev/null");
        if (result.stdout != null) {
            for (String line : result.stdout.split("\n")) {
                if (!line.isEmpty()) files.add(new File(line));
            }
        }
        return files;
    }
}
