package shell;

/**
 * Where the device's own files (/cache, /data, …) are. On a device that is "/"; the system
 * property "device.root" points them into a stand-in device folder.
 */
public class DevicePaths {

    public static String of(String path) {
        return System.getProperty("device.root", "") + path;
    }
}
