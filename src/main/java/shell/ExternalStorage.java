package shell;

import android.os.Environment;

import shell.exec.Shell;

/**
 * Runs shell commands: {@link #run} as root (su), {@link #runCommand} as the app (sh). Also
 * names the external storage root.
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

    /** The name some callers use for {@link #run(String)}. */
    public static Shell.Result runRootCommand(String command) {
        return run(command);
    }

    /** Runs the command as the app, killing it after timeoutMs milliseconds. */
    public static Shell.Result runCommandWithTimeout(int timeoutMs, String command) {
        return new Shell("sh").withTimeout(timeoutMs).execute(command);
    }

    /** Runs the command as root, killing it after timeoutMs milliseconds. */
    public static Shell.Result runRootCommandWithTimeout(int timeoutMs, String command) {
        return new Shell("su").withTimeout(timeoutMs).execute(command);
    }

    /** The external storage root, where file pickers start. */
    public static String getDirectory() {
        return rootPath();
    }

    /** The name some callers use for {@link #getDirectory()}. */
    public static String getPath() {
        return rootPath();
    }

    /** Runs the commands one after another in one root shell. */
    public static Shell.Result run(String... commands) {
        return run(String.join("\n", commands));
    }
}
