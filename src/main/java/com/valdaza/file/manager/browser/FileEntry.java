package com.valdaza.file.manager.browser;

import android.graphics.drawable.Drawable;

import com.jrummyapps.android.files.LocalFile;
import com.valdaza.file.manager.util.FileType.ArchiveType;
import com.valdaza.file.manager.util.types.FileType;

import java.io.File;

/**
 * One row of a file list (browser panel, chooser or search results).
 */
public class FileEntry {

    private String path;
    private String name;
    private long size;
    private String sizeText;
    private String date;
    private long lastModified;
    private boolean directory;
    private ArchiveType archiveType;
    private Drawable icon;

    public FileEntry() {
    }

    public FileEntry(File file) {
        path = file.getAbsolutePath();
        name = file.getName().isEmpty() ? "/" : file.getName();
        directory = file.isDirectory();
        size = directory ? 0 : file.length();
        lastModified = file.lastModified();
    }

    public File getFile() {
        return new LocalFile(path);
    }

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public long getSize() { return size; }

    public void setSize(long size) { this.size = size; }

    public String getSizeText() { return sizeText; }

    public void setSizeText(String sizeText) { this.sizeText = sizeText; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public long getLastModified() { return lastModified; }

    public void setLastModified(long lastModified) { this.lastModified = lastModified; }

    public boolean isDirectory() { return directory; }

    public ArchiveType getArchiveType() { return archiveType; }

    public void setArchiveType(ArchiveType archiveType) { this.archiveType = archiveType; }

    public Drawable getIcon() { return icon; }

    public void setIcon(Drawable icon) { this.icon = icon; }

    public FileType getFileType() {
        return FileType.fromName(name);
    }
}
