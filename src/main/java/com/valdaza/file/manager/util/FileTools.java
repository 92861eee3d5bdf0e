package com.valdaza.file.manager.util;

import java.io.File;

public class FileTools {

    /** Deletes a file, or a folder with everything in it; a link is removed, not followed. */
    public static boolean deleteRecursively(File file) {
        File[] children = java.nio.file.Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        return file.delete();
    }

    /** "name.zip" gives "name", "name.tar.gz" gives "name.tar"; a name without a dot is kept. */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
