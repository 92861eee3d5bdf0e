package app.root.core.report;

/**
 * A shell could not be started or a command run through it failed.
 */
public class ShellException extends Exception {

    public ShellException(String message) {
        super(message);
    }
}
