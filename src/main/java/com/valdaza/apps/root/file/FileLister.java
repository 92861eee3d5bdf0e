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

    private String directory;
    private boolean recursive;

    public FileLister directory(String directory) {
        this.directory = directory;
        return this;
    }

    /** With true, {@link #list()} walks the whole tree, as find does: the folder, then all below it. */
    public FileLister recursive(boolean recursive) {
        this.recursive = recursive;
        return this;
    }

    /** The folder's entries (or its whole tree, see {@link #recursive}); null when it can't be read. */
    public List<FileInfo> list() {
        if (new File(directory).list() == null) {
            return null;
        }
        List<FileInfo> files = new ArrayList<>();
        if (recursive) {
            try {
                files.add(new FileInfo(directory));
            } catch (IOException ignored) {
                return null;
            }
        }
        for (FileInfo file : listFiles(directory)) {
            List<FileInfo> below = recursive && file.isDirectory && !file.isSymlink
                    ? new FileLister().directory(file.path).recursive(true).list() : null;
            if (below != null) {
                files.addAll(below);
            } else {
                files.add(file);
            }
        }
        return files;
    }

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
