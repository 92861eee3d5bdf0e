package com.valdaza.apps.root.file;

import android.webkit.MimeTypeMap;

import com.jrummyapps.android.files.FilePermission;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

import file.util.FileUtils;

/**
 * A file's details: read from the file now (lstat) by {@link #FileInfo(String)}, to put its mode
 * and owner back after a root write, or filled in by a lister (a tar listing, a folder listing).
 */
public class FileInfo {

    public String path;
    public String owner;
    public String group;
    public String name;
    /** The mode as ls shows it without the type letter, e.g. "rw-r--r--". */
    public String permissions;
    /** Where a symbolic link points; null for other files. */
    public String linkTarget;
    /** The type letter ls shows first: '-', 'd', 'l', … */
    public char type;
    public File file;
    public boolean isDirectory, isSymlink, selected;
    /** Milliseconds since the epoch; -1 when unknown. */
    public long lastModified = -1;
    public long size;
    /** For a folder, how many entries it holds. */
    public int fileCount;
    private FilePermission permission;

    public FileInfo() {
    }

    public FileInfo(String path) throws IOException {
        this.path = path;
        permission = FilePermission.fromPath(path);
        owner = String.valueOf(permission.uid);
        group = String.valueOf(permission.gid);
        file = new File(path);
        name = file.getName();
        type = permission.fileType;
        isSymlink = permission.fileType == 'l';
        isDirectory = file.isDirectory();
        linkTarget = isSymlink ? file.getCanonicalPath() : null;
        lastModified = file.lastModified();
        size = file.length();
    }

    /** The octal mode, as chmod takes it (e.g. "644"). */
    public String getPermissions() {
        return permission.octalMode;
    }

    /** The parent folder's path: "/a" for "/a/b", "" for "/a", null for "/". */
    public String getParentPath() {
        int slash = path.lastIndexOf(File.separatorChar);
        return slash < 0 || path.equals(File.separator) ? null : path.substring(0, slash);
    }

    public String getExtension() {
        return FileUtils.extensionOf(name);
    }

    /** The MIME type its extension names, or null. */
    public String getMimeType() {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension().toLowerCase());
    }

    public File getFile() {
        return file != null ? file : new File(path);
    }

    /** Folders first, then by name, ignoring case. */
    public static class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo a, FileInfo b) {
            if (a.isDirectory != b.isDirectory) {
                return a.isDirectory ? -1 : 1;
            }
            return a.name.compareToIgnoreCase(b.name);
        }
    }
}
