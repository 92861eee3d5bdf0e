/*
 * Hosts a FileChooserDialog in a dialog-only activity and hands the chosen file back to the
 * caller. onCreate sets the theme and shows dialog 0. The chooser's listeners then either return
 * the file as a file URI with RESULT_OK or simply close.
 */
package com.valdaza.file.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.valdaza.file.manager.chooser.FileChooserDialog;
import com.valdaza.file.manager.browser.FileEntry;
import com.valdaza.file.manager.chooser.OnCancelListener;
import com.valdaza.file.manager.chooser.OnFileSelectedListener;

import java.io.File;

public class FilePicker extends Activity {

	@Override
	public void onCreate(Bundle b) {
		// The theme has to be set before super.onCreate for the window to use it; Holo is used
		// only from Honeycomb on.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Wallpaper_NoTitleBar);
		} else {
			setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
		}
		super.onCreate(b);
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			FileChooserDialog fileChooser = new FileChooserDialog(this);
			fileChooser.setOnFileSelectedListener(new OnFileSelectedListener() {
				@Override
				public void onFileSelected(View v, FileEntry file) {
					// The launching intent is reused as the result, so extras sent by the caller
					// come back alongside the data URI.
					Intent result = getIntent();
					result.setData(Uri.fromFile(new File(file.getPath())));
					setResult(Activity.RESULT_OK, result);
					removeDialog(0);
					finish();
				}
			});
			fileChooser.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel() {
					// No result is set on cancel, so the caller gets the activity's default
					// cancelled result.
					removeDialog(0);
					finish();
				}
			});
			return fileChooser.create(id);
		}
		return null;
	}
}
