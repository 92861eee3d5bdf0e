/*
 * Lists one directory on a background thread and hands the result to the main thread. run sets the
 * browser's currentDir, and rootDir on the very first load, drops hidden entries and filtered-out
 * files, and sorts folders first by lower-cased name. It then posts a ListUpdater that carries
 * this loader, so the path and restoreScroll flag reach the later steps.
 */
package app.dialog;

import android.os.Looper;
import android.text.TextUtils;

import app.dialog.FileBrowser.FileItem;
import file.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DirectoryLoader extends Thread {

	final String path;
	final boolean restoreScroll;
	final FileBrowser browser;

	DirectoryLoader(FileBrowser browser, String path, boolean restoreScroll) {
		this.browser = browser;
		this.path = path;
		this.restoreScroll = restoreScroll;
	}

	@Override
	public void run() {

		Looper.prepare();

		browser.currentDir = new File(path);
		if (browser.rootDir == null) browser.rootDir = browser.currentDir;
		File list[] = browser.currentDir.listFiles();

		final List<FileItem> fileIt = new ArrayList<FileItem>();
		// listFiles returns null for an unreadable path, which leaves the list empty and later
		// shows the empty view.
		if (list != null && list.length > 0) {
			for (File file : list) {

				if (!browser.showHidden && file.isHidden()) continue;

				// Only regular files are filtered. A null filter disables filtering, and an empty
				// array matches every file because match starts true.
				if (browser.filterExtensions != null && file.isFile()) {
					String ext = FileUtils.extensionOf(file.getName());
					boolean match = browser.filterExtensions.length == 0;
					for (String filter : browser.filterExtensions) {
						if (TextUtils.equals(filter, ext)) {
							match = true;
							break;
						}
					}
					if (!match) continue;
				}
				fileIt.add(browser.new FileItem(file));
			}
		}
		Collections.sort(fileIt, browser.new NameComparator(true));
		FileBrowser.getMainHandler().post(new ListUpdater(this, fileIt));
	}

}
