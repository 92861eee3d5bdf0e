/*
 * Tries a Java symbolic link first and uses RootFiles.symlink when that throws. The result goes
 * back to the main thread, where a new link is added to the browser's list and a failure shows a
 * toast.
 */
package com.valdaza.file.manager.actions;

import android.widget.Toast;

import com.valdaza.file.manager.browser.FileBrowser;

import library.core.base.util.RootFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Creates a symbolic link to a file in the browser's folder (root shell where the app user can't
 * write) and lists it.
 */
public class ShortcutTask extends FileTask {

    private final FileBrowser browser;
    private final File target;
    private final File link;

    public ShortcutTask(FileBrowser browser, File target, File link) {
        this.browser = browser;
        this.target = target;
        this.link = link;
    }

    @Override
    protected void work() {
        boolean created;
        try {
            // The link path comes first and the file it points at second.
            Files.createSymbolicLink(link.toPath(), target.toPath());
            created = true;
        } catch (IOException | UnsupportedOperationException e) {
            created = RootFiles.symlink(target, link);
        }
        final boolean success = created;
        post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    browser.addFile(link.getAbsolutePath());
                } else {
                    Toast.makeText(browser.context, "Can't create " + link.getName(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
