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

    /** The tints folder icons come in. */
    public enum FolderColor { Gray }

    /** A folder's icon; every folder has the plain one. */
    public static String folderIcon(String path, FolderColor color) {
        return ICONS + "folder_normal.png";
    }

    /** A file's icon; every file has the plain one. */
    public static String fileIcon(String path, FolderColor color) {
        return ICONS + "file_normal.png";
    }
}
