package com.valdaza.apps.root.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a directory's entries with their file details (symbolic links are not followed).
 */
public class FileLister {

    /** The entries of dir, sorted by name; empty when dir can't be read. */
    public List<FileInfo> listFiles(String dir) {
        List<FileInfo> files = new ArrayList<>();
        String[] names = new File(dir).list();
        if (names == null) {
            return files;
        }
        Arrays.sort(names);
        for (String name : names) {
            try {
                files.add(new FileInfo(new File(dir, name).getPath()));
            } catch (IOException ignored) {
                // gone since it was listed
            }
        }
        return files;
    }
}
