/*
 * Runs on the UI thread and hands a loader's sorted list, path and reload flag to displayFiles.
 */
package app.filebrowser;

import java.util.List;

class ResultPoster implements Runnable {

    final DirectoryLoader loader;
    final List files;

    ResultPoster(DirectoryLoader loader, List files) {
        this.loader = loader;
        this.files = files;
    }

    @Override
    public void run() {
        loader.browser.displayFiles(files, loader.path, loader.reload);
    }
}
