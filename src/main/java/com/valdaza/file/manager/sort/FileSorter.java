package com.valdaza.file.manager.sort;

import com.valdaza.file.manager.browser.FileEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts file lists by name, size, date or type, optionally with folders first.
 */
public class FileSorter {

    public enum SortMode {
        NAME_ASC, NAME_DESC, SIZE_ASC, SIZE_DESC, DATE_ASC, DATE_DESC, TYPE_ASC, TYPE_DESC
    }

    private final SortMode mode;
    private final boolean foldersFirst;

    public FileSorter(SortMode mode, boolean foldersFirst) {
        this.mode = mode;
        this.foldersFirst = foldersFirst;
    }

    public void sort(List<FileEntry> files) {
        Collections.sort(files, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry a, FileEntry b) {
                if (foldersFirst && a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int byName = a.getName().compareToIgnoreCase(b.getName());
                int result;
                switch (mode) {
                    case SIZE_ASC: case SIZE_DESC:
                        result = Long.compare(a.getSize(), b.getSize()); break;
                    case DATE_ASC: case DATE_DESC:
                        result = Long.compare(a.getLastModified(), b.getLastModified()); break;
                    case TYPE_ASC: case TYPE_DESC:
                        result = extension(a).compareToIgnoreCase(extension(b)); break;
                    default:
                        result = byName;
                }
                if (result == 0) result = byName;
                return mode.name().endsWith("DESC") ? -result : result;
            }
        });
    }

    private static String extension(FileEntry entry) {
        int dot = entry.getName().lastIndexOf('.');
        return dot >= 0 ? entry.getName().substring(dot + 1) : "";
    }
}
