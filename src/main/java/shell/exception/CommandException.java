package shell.exception;

/**
 * A command's input or result was not what it expects.
 */
public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }
}
