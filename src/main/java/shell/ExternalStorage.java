package shell;

import android.os.Environment;

import shell.exec.Shell;

/**
 * Runs shell commands: {@link #run} as root (su), {@link #runCommand} as the app (sh).
 */
public class ExternalStorage {

    /** The external storage root, e.g. /storage/emulated/0. */
    public static String rootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The external storage root, where file pickers start. */
    public static String getDirectory() {
        return rootPath();
    }

    public static Shell.Result run(String command) {
        return new Shell("su").execute(command);
    }

    /** Runs the commands one after another in one root shell. */
    public static Shell.Result run(String... commands) {
        return run(String.join("\n", commands));
    }

    public static Shell.Result runCommand(String command) {
        return new Shell("sh").execute(command);
    }
}
