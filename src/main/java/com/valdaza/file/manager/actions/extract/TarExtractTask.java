/*
 * Opens the archive buffered, adds gzip decompression when the name ends in .gz or .tgz, and
 * passes each folder or regular file entry to write().
 */
package com.valdaza.file.manager.actions.extract;

import com.valdaza.file.manager.browser.FileBrowser;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** Unpacks a tar, or a gzipped tar (.tar.gz, .tgz). */
public class TarExtractTask extends ExtractTask {

    public TarExtractTask(FileBrowser browser, File archive, File destDir) {
        super(browser, archive, destDir);
    }

    @Override
    protected void extract() throws Exception {
        InputStream in = new BufferedInputStream(new FileInputStream(archive));
        String name = archive.getName().toLowerCase();
        // The check uses the lower-cased name, so "Backup.TAR.GZ" also matches, through ".gz".
        if (name.endsWith(".gz") || name.endsWith(".tgz")) {
            try {
                in = new GzipCompressorInputStream(in);
            } catch (Exception e) {
                // The gzip constructor reads the header, so a bad header throws here; the file
                // stream isn't yet owned by the try-with-resources below, so it is closed before
                // rethrowing.
                in.close();
                throw e;
            }
        }
        try (TarArchiveInputStream tar = new TarArchiveInputStream(in)) {
            for (TarArchiveEntry entry; (entry = tar.getNextEntry()) != null; ) {
                // Entries that are neither folders nor regular files, such as links, are skipped.
                if (entry.isDirectory() || entry.isFile()) {
                    // The tar stream itself serves as the entry's input; it yields only the
                    // current entry's bytes.
                    write(entry.getName(), entry.isDirectory(), tar);
                }
            }
        }
    }
}
