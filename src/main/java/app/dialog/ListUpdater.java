/*
 * Runs on the main thread with a finished load. It replaces the browser's items with the new list,
 * refreshes the adapter and path bar, and shows the empty view only if nothing was listed. It then
 * schedules a ScrollRestorer 50 ms later.
 */
package app.dialog;

import android.view.View;

import com.jrummyapps.rominstaller.R;

import app.dialog.FileBrowser.FileItem;

import java.util.List;

class ListUpdater implements Runnable {

	final DirectoryLoader loader;
	final List<FileItem> files;

	ListUpdater(DirectoryLoader loader, List<FileItem> files) {
		this.loader = loader;
		this.files = files;
	}

	@Override
	public void run() {
		loader.browser.items.clear();
		loader.browser.items.addAll(files);
		loader.browser.adapter.notifyDataSetChanged();
		loader.browser.buildPathBar(loader.path);
		if (loader.browser.items.isEmpty()) loader.browser.findView(R.id.R).setVisibility(View.VISIBLE);
		else loader.browser.findView(R.id.R).setVisibility(View.GONE);
		loader.browser.listView.postDelayed(new ScrollRestorer(this), 50l);
	}

}
