package lib.common.core.apps.manager.util;

/** An APK file the package manager cannot read. */
public class AppParseException extends Exception {

    public AppParseException(String message) {
        super(message);
    }
}
