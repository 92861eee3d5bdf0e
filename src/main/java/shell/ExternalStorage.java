package shell;

import android.os.Environment;

import shell.exec.Shell;

/**
 * Runs shell commands: {@link #run} as root (su), {@link #runCommand} as the app (sh).
 */
public class ExternalStorage {

    /** The primary external storage's path. */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static Shell.Result run(String command) {
        return new Shell("su").execute(command);
    }

    public static Shell.Result runCommand(String command) {
        return new Shell("sh").execute(command);
    }

    /** The external storage root, e.g. /storage/emulated/0. */
    public static String rootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The external storage root, where file pickers start. */
    public static String getRootDir() {
        return rootPath();
    }
}
