package file.util;

import java.io.File;

/**
 * Icons for files and folders: URIs of the icon files in the app's assets, for an image loader.
 */
public class FileIcons {

    private static final String ICONS = "file:///android_asset/icons/";

    public static String iconForFile(File file) {
        return ICONS + (file.isDirectory() ? "folder_normal.png" : "file_normal.png");
    }
}
