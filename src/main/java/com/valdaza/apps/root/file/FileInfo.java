package com.valdaza.apps.root.file;

import com.jrummyapps.android.files.FilePermission;

import java.io.IOException;

/**
 * A file's mode, owner and group as found now (lstat), to put back after a root write.
 */
public class FileInfo {

    public final String path;
    public final String owner;
    public final String group;
    private final FilePermission permission;

    public FileInfo(String path) throws IOException {
        this.path = path;
        permission = FilePermission.fromPath(path);
        owner = String.valueOf(permission.uid);
        group = String.valueOf(permission.gid);
    }

    /** The octal mode, as chmod takes it (e.g. "644"). */
    public String getPermissions() {
        return permission.octalMode;
    }
}
