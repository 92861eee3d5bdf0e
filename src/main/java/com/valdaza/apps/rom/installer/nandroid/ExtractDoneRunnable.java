/*
 * Finishes an extraction on the handler's thread. It dismisses the progress dialog, then passes
 * the result to the dialog's listener. With no listener, it shows a long toast naming the target
 * path on success or the entry's file name on failure.
 */
package com.valdaza.apps.rom.installer.nandroid;

import android.widget.Toast;

import com.jrummyapps.rominstaller.R;

import java.io.File;

class ExtractDoneRunnable implements Runnable {

	final ExtractThread thread;
	final boolean success;

	ExtractDoneRunnable(ExtractThread thread, boolean success) {
		this.thread = thread;
		this.success = success;
	}

	@Override
	public void run() {
		thread.progressDialog.dismiss();
		if (thread.dialog.listener != null) {
			thread.dialog.listener.onExtractComplete(success, thread.source,
					thread.target, thread.entry);
		} else {
			if (success) {
				Toast.makeText(
						thread.dialog.context,
						thread.dialog.context.getString(
										R.string.P,
										thread.target.getPath()), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						thread.dialog.context,
						thread.dialog.context.getString(R.string.O,
								new File(thread.entry).getName()), Toast.LENGTH_LONG).show();
			}
		}
	}

}
