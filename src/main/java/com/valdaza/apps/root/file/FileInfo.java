package com.valdaza.apps.root.file;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import com.jrummyapps.android.files.FilePermission;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import file.util.FileUtils;

/**
 * A file's details: read from the file now (lstat) by {@link #FileInfo(String)}, to put its mode
 * and owner back after a root write, or filled in by a lister (a tar listing, a folder listing).
 */
public class FileInfo implements Parcelable {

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
        return permission != null ? permission.octalMode : toOctalMode(permissions);
    }

    /** The octal mode for an ls-style mode such as "rw-r--r--"; null when it can't be read. */
    private static String toOctalMode(String mode) {
        if (mode == null || mode.length() < 9) {
            return null;
        }
        int special = 0;
        StringBuilder octal = new StringBuilder();
        for (int i = 0; i < 9; i += 3) {
            int digit = 0;
            if (mode.charAt(i) == 'r') digit |= 4;
            if (mode.charAt(i + 1) == 'w') digit |= 2;
            char x = mode.charAt(i + 2);
            if (x == 'x' || x == 's' || x == 't') digit |= 1;
            if (x == 's' || x == 'S' || x == 't' || x == 'T') special |= 4 >> (i / 3);
            octal.append(digit);
        }
        return special == 0 ? octal.toString() : special + octal.toString();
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

    public String getCanonicalPath() throws IOException {
        return getFile().getCanonicalPath();
    }

    /** The modification time in the given format; an unknown time formats as the epoch. */
    public String formatDate(SimpleDateFormat format) {
        return format.format(new Date(Math.max(lastModified, 0)));
    }

    /** A folder's entries, sorted by name; empty when it can't be read. */
    public FileInfo[] listChildren() {
        return new FileLister().listFiles(path).toArray(new FileInfo[0]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {path, owner, group, name, permissions, linkTarget});
        dest.writeInt(type);
        dest.writeBooleanArray(new boolean[] {isDirectory, isSymlink, selected});
        dest.writeLong(lastModified);
        dest.writeLong(size);
        dest.writeInt(fileCount);
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            FileInfo info = new FileInfo();
            String[] strings = in.createStringArray();
            info.path = strings[0];
            info.owner = strings[1];
            info.group = strings[2];
            info.name = strings[3];
            info.permissions = strings[4];
            info.linkTarget = strings[5];
            info.type = (char) in.readInt();
            boolean[] flags = in.createBooleanArray();
            info.isDirectory = flags[0];
            info.isSymlink = flags[1];
            info.selected = flags[2];
            info.lastModified = in.readLong();
            info.size = in.readLong();
            info.fileCount = in.readInt();
            info.file = new File(info.path);
            return info;
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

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
