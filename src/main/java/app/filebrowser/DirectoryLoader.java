/*
 * Runs one listing per thread. It sets the browser's current directory and, on the first load
 * only, its base directory. It then lists entries with the browser's hidden and extension filters,
 * removes non-directories when folders-only is on, sorts the result and posts it to the UI handler
 * for display.
 */
package app.filebrowser;

import android.os.Looper;

import com.valdaza.apps.root.file.FileInfo;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// Lists a directory off the UI thread and posts the result back to the browser.
class DirectoryLoader extends Thread {

    final FileBrowser browser;
    final String path;
    /**
     * True when going up; displayFiles then restores the saved scroll.
     */
    final boolean reload;

    DirectoryLoader(FileBrowser browser, String path, boolean reload) {
        super();
        this.browser = browser;
        this.path = path;
        this.reload = reload;
    }

    @Override
    public void run() {
        Looper.prepare();
        browser.currentDir = new File(path);
        // Only the first load sets baseDir, so navigateUp stops at the starting directory.
        if (browser.baseDir == null) {
            browser.baseDir = browser.currentDir;
        }
        browser.fileHelper.prepare();
        List<FileInfo> files = browser.fileHelper.listFiles(path, browser.showHidden, true, browser.extensions);
        if (browser.foldersOnly) {
            for (Iterator<FileInfo> iterator = files.iterator(); iterator.hasNext(); ) {
                FileInfo f = iterator.next();
                if (!f.isDirectory) {
                    iterator.remove();
                }
            }
        }
        Collections.sort(files, new FileInfo.FileComparator());
        FileBrowser.uiHandler().post(new ResultPoster(this, files));
    }
}
