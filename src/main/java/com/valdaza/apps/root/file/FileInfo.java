package com.valdaza.apps.root.file;

import com.jrummyapps.android.files.FilePermission;

import java.io.File;
import java.io.IOException;

/**
 * A file's mode, owner and group as found now (lstat), to put back after a root write.
 */
public class FileInfo {

    public final String path;
    public final String owner;
    public final String group;
    public final String name;
    public final boolean isSymlink;
    /** Where a symbolic link finally points; null for other files. */
    public final String linkTarget;
    private final FilePermission permission;

    public FileInfo(String path) throws IOException {
        this.path = path;
        permission = FilePermission.fromPath(path);
        owner = String.valueOf(permission.uid);
        group = String.valueOf(permission.gid);
        name = new File(path).getName();
        isSymlink = permission.fileType == 'l';
        linkTarget = isSymlink ? new File(path).getCanonicalPath() : null;
    }

    /** The octal mode, as chmod takes it (e.g. "644"). */
    public String getPermissions() {
        return permission.octalMode;
    }
}
