/*
 * Lets the user pick a folder and asks the launcher to place a home-screen shortcut that opens the
 * browser at that folder. onCreate themes the dialog-only activity and shows dialog 1. The folder
 * listener builds the launch intent and wraps it, with a name and icon, in an INSTALL_SHORTCUT
 * broadcast, then removes the dialog and finishes.
 */
package com.valdaza.file.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;

import com.valdaza.file.manager.chooser.FileChooserDialog;
import com.valdaza.file.manager.chooser.FileChooserDialog.OnFolderSelectedListener;
import com.valdaza.file.manager.util.FileIcons;

import java.io.File;

public class FolderShortcut extends Activity {

	@Override
	public void onCreate(Bundle b) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Wallpaper_NoTitleBar);
		} else {
			setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
		}
		super.onCreate(b);
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		if (id == 1) {
			FileChooserDialog fileChooser = new FileChooserDialog(this);

			fileChooser
					.setOnFolderSelectedListener(new OnFolderSelectedListener() {
						@Override
						public void onFolderSelected(File f) {
							Intent result = new Intent();
							Intent intent = new Intent();
							// The shortcut's target activity is chosen by the running package
							// name, with RootBrowser as the fallback for any other package.
							if (getPackageName().equals(
									"com.valdaza.root.browserfree"))
								intent.setClassName(
										FolderShortcut.this,
										"com.valdaza.apps.root.browser.activities.RootBrowserActivity");
							else if (getPackageName().equals(
									"com.valdaza.liberty.toolbox"))
								intent.setClassName(FolderShortcut.this,
										"com.valdaza.file.manager.lite.RootBrowserLite");
							else
								intent.setClass(FolderShortcut.this,
										RootBrowser.class);
							// NEW_TASK is needed because the shortcut is started from the
							// launcher; CLEAR_TOP brings an existing browser instance in that task
							// to the front instead of stacking a new one.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The browse_to_path extra and the BROWSE_TO action tell the target
							// which folder to open.
							intent.putExtra("browse_to_path", f.getAbsolutePath());
							intent.setAction("com.valdaza.root.browser.action.BROWSE_TO");
							// The folder icon has to be a BitmapDrawable, since its bitmap is what
							// the launcher receives as the shortcut icon.
							Bitmap bm = ((BitmapDrawable) FileIcons.getIcon(getApplicationContext(), f)).getBitmap();
							result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
							// The folder's own name becomes the shortcut label.
							result.putExtra(Intent.EXTRA_SHORTCUT_NAME, f.getName());
							result.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm);
							result.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
							sendBroadcast(result);
							removeDialog(id);
							finish();
						}
					});
			return fileChooser.create(id);
		}
		return null;
	}
}
