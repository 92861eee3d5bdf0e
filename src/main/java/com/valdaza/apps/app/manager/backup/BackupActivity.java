/*
 * Offers one options-menu item that starts an export and shows its progress in a dialog. The
 * dialog is created on the first selection and reused on later ones. It is reset to a horizontal
 * 0–100 bar with an empty message before each run. ExportTask then runs with a listener that
 * toasts when the export starts and finishes; its cancel and failure callbacks do nothing.
 */
package com.valdaza.apps.app.manager.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.valdaza.apps.app.manager.backup.tasks.ExportTask;

public class BackupActivity extends Activity {

	private ProgressDialog progressDialog;

	/**
	 * Clears a reused dialog back to a fresh state, so a second export does not open showing the
	 * previous run's progress or message.
	 */
	private void resetProgressDialog(ProgressDialog dialog) {
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.setMessage("");
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is the item id that onOptionsItemSelected matches on, so the two must change
		// together.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Export Everything");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			// The dialog is created lazily and kept in the field, so every export after the first
			// shares the same dialog instance.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(BackupActivity.this);
			}
			resetProgressDialog(progressDialog);
			new ExportTask(progressDialog, 0, new Backup.Listener() {

				@Override
				public void onFinished() {
					Toast.makeText(getApplicationContext(), "onFinished()", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onStart() {
					Toast.makeText(getApplicationContext(), "onStart()", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled() {
				}

				@Override
				public void onFailed(int failed) {
				}

			}).execute();
			// Returning true marks the item as handled, so the superclass never sees it.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
