/*
 * Completes a load on the main thread: restores the saved position when asked (keeping the current
 * one if none was saved) or jumps to the top, then swaps the progress bar back for the list.
 */
package app.dialog;

import android.view.View;

class ScrollRestorer implements Runnable {

	final ListUpdater updater;

	ScrollRestorer(ListUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void run() {
		DirectoryLoader l = updater.loader;
		if (l.restoreScroll) {
			Integer[] pos = l.browser.scrollPositions.get(l.path);
			if (pos != null)
				l.browser.listView.setSelectionFromTop(pos[0], pos[1]);
		} else l.browser.listView.setSelectionFromTop(0, 0);
		l.browser.progressBar.setVisibility(View.GONE);
		l.browser.listView.setVisibility(View.VISIBLE);
	}

}
