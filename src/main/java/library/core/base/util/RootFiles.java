package library.core.base.util;

import java.io.File;

import app.root.core.report.ShellException;
import shell.ExternalStorage;
import shell.exec.Shell;

/**
 * File operations through the root shell, for paths the app user can't touch.
 */
public class RootFiles {

    public static String quote(String path) {
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /** Copies a file or folder (recursively), replacing the destination. */
    public static boolean copy(File src, File dest) {
        return ExternalStorage.run("cp -rf " + quote(src.getPath()) + " " + quote(dest.getPath())).isSuccess();
    }

    public static boolean move(File src, File dest) {
        return ExternalStorage.run("mv -f " + quote(src.getPath()) + " " + quote(dest.getPath())).isSuccess();
    }

    public static boolean symlink(File target, File link) {
        return ExternalStorage.run("ln -s " + quote(target.getPath()) + " " + quote(link.getPath())).isSuccess();
    }

    public static void chmod(String path, String mode) throws ShellException {
        Shell.Result result = ExternalStorage.run("chmod " + mode + " " + quote(path));
        if (!result.isSuccess()) {
            throw new ShellException("chmod " + mode + " " + path + ": " + result.stderr);
        }
    }

    public static boolean chown(String path, String owner, String group) {
        return ExternalStorage.run("chown " + owner + ":" + group + " " + quote(path)).isSuccess();
    }

    /** The whole file, or null when even root can't read it. */
    public static String read(File file) {
        Shell.Result result = ExternalStorage.run("cat " + quote(file.getPath()));
        return result.isSuccess() ? result.stdout : null;
    }

    /** The first lines of a file, or null. */
    public static String readLines(File file, int lines) {
        Shell.Result result = ExternalStorage.run("head -n " + lines + " " + quote(file.getPath()));
        return result.isSuccess() ? result.stdout : null;
    }
}
