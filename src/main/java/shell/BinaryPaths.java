package shell;

import java.io.File;

import app.root.path.PathEnvironment;

/**
 * Where a device binary (reboot, busybox, …) lives on the PATH.
 */
public class BinaryPaths {

    /** The binary's path, or its bare name for the shell to resolve. */
    public static String pathOf(String name) {
        String path = pathOfOrNull(name);
        return path != null ? path : name;
    }

    public static String pathOfOrNull(String name) {
        File file = PathEnvironment.findInPath(name);
        return file != null ? file.getAbsolutePath() : null;
    }
}
