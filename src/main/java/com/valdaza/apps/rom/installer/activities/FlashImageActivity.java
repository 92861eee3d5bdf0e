/*
 * Screen for flashing an image file through a FlashPanel. The image path comes from the intent's
 * data URI, with content URIs resolved through the MediaStore DATA column, and then from the
 * EXTRA_FILEPATH extra. An optional partition name and flash command are passed to the panel
 * before its layout is built and shown. The menu's action 1 closes the screen and action 2 asks
 * the panel to confirm the flash.
 */
package com.valdaza.apps.rom.installer.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.valdaza.apps.rom.installer.content.FlashPanel;
import com.valdaza.apps.rom.installer.util.RomUtils;
import com.jrummyapps.rominstaller.R;

import java.io.File;

public class FlashImageActivity extends AppCompatActivity {
	
	public static final String EXTRA_FILEPATH = FlashImageActivity.class.getName() + ".EXTRA_FILEPATH";
	public static final String EXTRA_PARTITION_NAME = FlashImageActivity.class.getName() + ".EXTRA_PARTITION_NAME";
	public static final String EXTRA_FLASH_COMMAND = FlashImageActivity.class.getName() + ".EXTRA_FLASH_COMMAND";
	
	private FlashPanel installer;
	
	/**
	 * Reads the DATA column of the first row returned for the URI; the cursor is closed in finally
	 * even when reading fails.
	 */
	private String getPathFromUri(Uri uri) {
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		try {
			cursor.moveToFirst();
			int col = cursor.getColumnIndex(proj[0]);
			return cursor.getString(col);
		} finally {
			cursor.close();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		installer = new FlashPanel(this);
		try {
			Uri uri = getIntent().getData();
			// If the intent has no scheme or no data, this throws and the empty catch below skips
			// the URI path entirely.
			String path =
				getIntent().getScheme().equals("content") ?
					getPathFromUri(uri) : uri.getPath();
			path = RomUtils.replaceSdcardPath(path);
			Log.d(FlashImageActivity.class.getName(), "PATH: " + path);
			if (uri != null && path != null) {
				installer.setImageFile(new File(path));
			}
		} catch (Exception e) {}
		
		// Runs after the URI block, so a non-empty EXTRA_FILEPATH replaces any image file taken
		// from the data URI.
		try {
			// With no extras, getExtras returns null and the catch leaves the panel as the first
			// block set it.
			Bundle extras = this.getIntent().getExtras();
			String rompath = extras.getString(EXTRA_FILEPATH);
			String partition = extras.getString(EXTRA_PARTITION_NAME);
			String flashCmd = extras.getString(FlashImageActivity.EXTRA_FLASH_COMMAND);
			if (!TextUtils.isEmpty(rompath)) {
				String path = RomUtils.replaceSdcardPath(rompath);
				installer.setImageFile(new File(path));
			}
			if (!TextUtils.isEmpty(partition))
				installer.setPartition(partition);
			if (!TextUtils.isEmpty(flashCmd))
				installer.setScriptOverride(flashCmd);
		} catch (Exception e) {}
		
		// Built only after every setter has run, so the layout reflects the chosen file, partition
		// and script.
		installer.buildLayout();
		setContentView(installer.getRootView());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0,
			getString(R.string._about_dialog_button).toUpperCase())
			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 2, 1,
			getString(R.string.flash).toUpperCase())
			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// These ids are the ones given to menu.add in onCreateOptionsMenu.
		switch (item.getItemId()) {
			case 1:
				finish();
				return true;
			case 2:
				installer.confirmFlash();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
