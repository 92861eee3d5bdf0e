package app.root.path;

import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class PathEnvironment extends Environment {

    /**
     * Split once at class load, from the process PATH or, when PATH is unset, from the fixed list.
     * Later changes to the environment are not seen.
     */
    public static final String[] pathDirs = getEnvOrDefault("PATH",
            "/sbin:/vendor/bin:/system/sbin:/system/bin:/system/xbin:/vendor/bin"
    ).split(":");

    /**
     * Searches for a file in all the directories listed in the PATH environment variable.
     *
     * @param name The name of the file to find.
     * @return The File object if found, otherwise null.
     */
    @Nullable
    public static File findInPath(@NonNull String name) {
        // Directories are tried in PATH order, so a file in an earlier directory shadows one with
        // the same name later on.
        for (String dir : pathDirs) {
            File f = new File(dir, name);
            if (f.exists()) {
                return f;
            }
        }

        return null;
    }

    /**
     * Gets the value of an environment variable.
     * @param var The variable's name.
     * @param off The default value if the variable does not exist.
     * @return The environment variable's value, or the default if it does not exist.
     */
    private static String getEnvOrDefault(@NonNull String var, @NonNull String off) {
        String env = System.getenv(var);

        return env == null ? off : env;
    }

}
