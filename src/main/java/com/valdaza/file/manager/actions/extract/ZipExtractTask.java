/*
 * Reads the zip in sequence and writes each entry through the base class.
 */
package com.valdaza.file.manager.actions.extract;

import com.valdaza.file.manager.browser.FileBrowser;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip (or apk). */
public class ZipExtractTask extends ExtractTask {

    public ZipExtractTask(FileBrowser browser, File archive, File destDir) {
        super(browser, archive, destDir);
    }

    @Override
    protected void extract() throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // The zip stream returns only the current entry's bytes until the next
                // getNextEntry() call.
                write(entry.getName(), entry.isDirectory(), zip);
            }
        }
    }
}
