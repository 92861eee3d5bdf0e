package shell;

import shell.exec.Shell;

/**
 * Runs shell commands: {@link #run} as root (su), {@link #runCommand} as the app (sh).
 */
public class ExternalStorage {

    public static Shell.Result run(String command) {
        return new Shell("su").execute(command);
    }

    public static Shell.Result runCommand(String command) {
        return new Shell("sh").execute(command);
    }
}
