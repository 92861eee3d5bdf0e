/*
 * Unpacks each rar file header with junrar, in archive order, through the base class's write().
 */
package com.valdaza.file.manager.actions.extract;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.valdaza.file.manager.browser.FileBrowser;

import java.io.File;

/** Unpacks a rar (junrar). */
public class RarExtractTask extends ExtractTask {

    public RarExtractTask(FileBrowser browser, File archive, File destDir) {
        super(browser, archive, destDir);
    }

    @Override
    protected void extract() throws Exception {
        try (Archive rar = new Archive(archive)) {
            for (FileHeader header : rar.getFileHeaders()) {
                // Backslash separators are turned into slashes so that names stored as a\b land in
                // subfolders.
                write(header.getFileName().replace('\\', '/'), header.isDirectory(), rar.getInputStream(header));
            }
        }
    }
}
