/*
 * Base for the archive unpackers. A subclass's extract() walks the archive's entries and passes
 * each to write(). Any exception from extract() marks the whole job failed with a toast. On
 * success the destination folder is added to the browser on the main thread.
 */
package com.valdaza.file.manager.actions.extract;

import android.widget.Toast;

import com.valdaza.file.manager.actions.FileTask;
import com.valdaza.file.manager.browser.FileBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unpacks an archive into a folder on its own thread, then lists the folder in the browser.
 */
public abstract class ExtractTask extends FileTask {

    protected final FileBrowser browser;
    protected final File archive;
    protected final File destDir;

    public ExtractTask(FileBrowser browser, File archive, File destDir) {
        this.browser = browser;
        this.archive = archive;
        this.destDir = destDir;
    }

    protected abstract void extract() throws Exception;

    @Override
    protected void work() {
        boolean extracted;
        try {
            // Entries written before an exception stay on disk; only the toast reports the
            // failure.
            extract();
            extracted = true;
        } catch (Exception e) {
            extracted = false;
        }
        final boolean success = extracted;
        post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    browser.addFile(destDir.getAbsolutePath());
                } else {
                    Toast.makeText(browser.context, "Can't extract " + archive.getName(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Writes one entry's bytes (or makes its folder) under the destination. */
    protected void write(String name, boolean directory, InputStream in) throws IOException {
        File out = new File(destDir, name);
        // Every entry must resolve inside destDir. For example, with destDir /sdcard/out, "../x"
        // resolves to /sdcard/x and aborts the whole extract. Appending the separator keeps
        // /sdcard/outside from matching, and a folder entry equal to destDir itself, such as "./",
        // is allowed.
        if (!out.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)
                && !(directory && out.getCanonicalPath().equals(destDir.getCanonicalPath()))) {
            throw new IOException("Entry outside the folder: " + name);
        }
        if (directory) {
            out.mkdirs();
            return;
        }
        // Archives may list a file before its folder, or list no folder at all, so the parent is
        // made here.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            // The input stream belongs to the caller and is left open, because it carries the
            // remaining entries.
            for (int n; (n = in.read(buffer)) != -1; ) os.write(buffer, 0, n);
        }
    }
}
