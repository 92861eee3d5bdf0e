/*
 * Loads one directory of an archive browser off the main thread. It records the directory as
 * current, and also as base on the first load. It lists the whole archive only when the browser
 * has no cached list, keeps only the direct children of the path, and counts each child
 * directory's entries. It then sorts the result and posts it to the main handler.
 */
package com.valdaza.apps.rom.installer.nandroid;

import android.os.Looper;

import com.valdaza.apps.root.file.FileInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;

class DirectoryLoader extends Thread {

	final ArchiveFileBrowser browser;
	final String path;
	final boolean refresh;

	DirectoryLoader(ArchiveFileBrowser browser, String path, boolean refresh) {
		this.browser = browser;
		this.path = path;
		this.refresh = refresh;
	}

	@Override
	public void run() {
		Looper.prepare();
		browser.currentDir = new File(path);
		if (browser.baseDir == null) {
			browser.baseDir = browser.currentDir;
		}
		if (browser.fileList == null) 
			browser.fileList = TarListParser.listArchive(browser.archiveFile);
		List<FileInfo> files = TarListParser.filterByParent(browser.fileList,
				path);
		// Nothing is posted when currentDir no longer matches this path, such as after a later
		// load has replaced it.
		if (!browser.currentDir.getAbsolutePath().equals(path))
			return;
		for (FileInfo info : files) {
			if (info.isDirectory) {
				// Counts only direct children: with /a/b and /a/b/c in the list, /a gets a count
				// of 1.
				info.fileCount = TarListParser.filterByParent(
						browser.fileList, info.path).size();
			}
		}
		Collections.sort(files, new com.valdaza.apps.root.file.FileInfo.FileComparator());
		ArchiveFileBrowser.getMainHandler().post(new DirectoryLoadedRunnable(this, files));
	}
}
