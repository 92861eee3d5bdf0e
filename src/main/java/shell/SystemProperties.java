package shell;

/**
 * The device's system properties, read with {@code getprop} (ro.rommanager.developerid,
 * ro.modversion).
 */
public class SystemProperties {

    /** The property's value, or def when it is unset or empty. */
    public static String get(String key, String def) {
        shell.exec.Shell.Result result = ExternalStorage.runCommand("getprop " + key);
        String value = result.stdout == null ? "" : result.stdout.trim();
        return value.isEmpty() ? def : value;
    }
}
