package com.valdaza.file.manager.browser;

import android.content.Context;

import com.jrummyapps.android.files.LocalFile;

import app.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns paths and folder listings into entries, applying the browser's filters (hidden files from
 * the settings, folders only for pickers).
 */
public class FileHelper {

    private final Context context;
    private boolean directoriesOnly;
    /** Null: the browser setting (fb_show_hidden_files) decides. */
    private Boolean showHidden;

    public FileHelper(Context context) {
        this.context = context;
    }

    public void setDirectoriesOnly(boolean directoriesOnly) {
        this.directoriesOnly = directoriesOnly;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    /** The entry for an existing path, or null. */
    public FileEntry createEntry(String path) {
        LocalFile file = new LocalFile(path);
        return file.exists() ? new FileEntry(file) : null;
    }

    /**
     * The folder's entries through LocalFile, which lists with root {@code ls} where the folder
     * is unreadable; null when it can't be listed.
     */
    public List<FileEntry> list(String path) {
        LocalFile[] files = new LocalFile(path).listFiles();
        if (files == null) {
            return null;
        }
        boolean showHidden = this.showHidden != null ? this.showHidden
                : new SharedPrefs(context).getBoolean("fb_show_hidden_files", true);
        List<FileEntry> entries = new ArrayList<>();
        for (LocalFile file : files) {
            if (!showHidden && file.getName().startsWith(".")) continue;
            FileEntry entry = new FileEntry(file);
            if (directoriesOnly && !entry.isDirectory()) continue;
            entries.add(entry);
        }
        return entries;
    }
}
