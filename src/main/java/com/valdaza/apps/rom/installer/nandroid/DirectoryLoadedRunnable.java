/*
 * Carries a directory listing from a DirectoryLoader thread onto the main thread, where run passes
 * it to the browser with the loader's path and reset flag.
 */
package com.valdaza.apps.rom.installer.nandroid;

import com.valdaza.apps.root.file.FileInfo;

import java.util.List;

class DirectoryLoadedRunnable implements Runnable {

	final DirectoryLoader loader;
	final List<FileInfo> list;

	DirectoryLoadedRunnable(DirectoryLoader loader, List<FileInfo> list) {
		this.loader = loader;
		this.list = list;
	}

	@Override
	public void run() {
		loader.browser.displayFiles(list, loader.path, loader.refresh);
	}

}
