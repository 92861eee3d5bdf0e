package com.valdaza.apps.root.file;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import file.util.FileUtils;

/**
 * Lists a folder's entries for a file browser, with the browser's hidden-file and extension
 * filters.
 */
public class FileHelper {

    /** Called before each listing; the plain listing needs nothing set up. */
    public void prepare() {
    }

    /**
     * The entries of path (a changeable list; empty when it can't be read). Hidden entries only
     * with showHidden; files only with one of the extensions (none given: every file); folders
     * always, with their entry count when countChildren.
     */
    public List<FileInfo> listFiles(String path, boolean showHidden, boolean countChildren, String[] extensions) {
        List<FileInfo> files = new ArrayList<>();
        File[] list = new File(path).listFiles();
        if (list == null) {
            return files;
        }
        for (File file : list) {
            if (!showHidden && file.isHidden()) continue;
            if (extensions != null && extensions.length > 0 && file.isFile()) {
                boolean match = false;
                for (String ext : extensions) {
                    match |= TextUtils.equals(ext, FileUtils.extensionOf(file.getName()));
                }
                if (!match) continue;
            }
            try {
                FileInfo info = new FileInfo(file.getPath());
                if (countChildren && info.isDirectory) {
                    String[] children = file.list();
                    info.fileCount = children == null ? 0 : children.length;
                }
                files.add(info);
            } catch (IOException ignored) {
                // gone since it was listed
            }
        }
        return files;
    }
}
