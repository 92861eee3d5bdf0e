/*
 * Background thread for one extraction. It holds the dialog, archive, target, entry name, handler
 * and progress dialog that ExtractDoneRunnable reads. It runs extractFile off the calling thread
 * and posts the result back through the handler.
 */
package com.valdaza.apps.rom.installer.nandroid;

import android.os.Handler;
import android.os.Looper;

import app.dialog.AlertDialog;

import java.io.File;

class ExtractThread extends Thread {

	final ExtractDialog dialog;
	final File source;
	final File target;
	final String entry;
	final Handler handler;
	final AlertDialog progressDialog;

	ExtractThread(ExtractDialog dialog, File source, File target,
			String entry, Handler handler, AlertDialog progressDialog) {
		this.dialog = dialog;
		this.source = source;
		this.target = target;
		this.entry = entry;
		this.handler = handler;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		Looper.prepare();
		boolean success = ExtractDialog.extractFile(source, target, entry);
		handler.post(new ExtractDoneRunnable(ExtractThread.this,
				success));
	}
}
