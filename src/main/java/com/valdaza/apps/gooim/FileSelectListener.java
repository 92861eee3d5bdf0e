/*
 * When a file is picked in the browser, closes the browser through its close listener and opens
 * RomInstallQueueActivity for that one file. The file is sent as one-element arrays: its name
 * under "romnames" and its absolute path under "rompaths".
 */
package com.valdaza.apps.gooim;

import android.content.Intent;
import android.view.View;

import app.dialog.FileBrowser;

import com.valdaza.apps.rom.installer.activities.RomInstallQueueActivity;

import java.io.File;

/** Install from SD: the file chosen in the browser goes to the install queue. */
class FileSelectListener implements FileBrowser.OnFileClickListener {

	private final GooActivity activity;

	FileSelectListener(GooActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFileClick(FileBrowser browser, View clickedView, File file) {
		browser.closeListener.onClose();
		Intent in = new Intent(activity, RomInstallQueueActivity.class);
		in.putExtra("romnames", new String[] { file.getName() });
		in.putExtra("rompaths", new String[] { file.getAbsolutePath() });
		activity.startActivity(in);
	}
}
