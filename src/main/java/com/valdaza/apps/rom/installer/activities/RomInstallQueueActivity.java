/*
 * Builds a ROM install queue from the intent and hands it to RomInstallQueue. Names and paths come
 * from the "romnames" and "rompaths" array extras, paired by index. A file from the data URI is
 * then appended, named after the file. The queue is released when the activity is destroyed.
 */
package com.valdaza.apps.rom.installer.activities;

import android.app.ListActivity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.valdaza.apps.rom.installer.content.RomInstallQueue;
import com.valdaza.apps.rom.installer.content.RomInstallQueue.InstallPackage;
import com.jrummyapps.rominstaller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RomInstallQueueActivity extends ListActivity {

	private RomInstallQueue queue;
	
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
		setContentView(R.layout.activity_rom_install_queue);
		
		List<InstallPackage> packages = new ArrayList<InstallPackage>();
		
		try {
			Bundle extras = getIntent().getExtras();
			String[] packageNames = extras.getStringArray("romnames");
			String[] packagePaths = extras.getStringArray("rompaths");
			// Arrays of unequal length are ignored entirely: two names and three paths add nothing
			// from the extras.
			if (packageNames != null && packagePaths != null
					&& packageNames.length == packagePaths.length)
				for (int i = 0; i < packageNames.length; i++)
					packages.add(new InstallPackage(packageNames[i], packagePaths[i]));
		} catch (Exception e) {}
		
		try {
			Uri uri = getIntent().getData();
			String path =
				getIntent().getScheme().equals("content") ?
					getPathFromUri(uri) : uri.getPath();
			Log.d(RomInstallQueueActivity.class.getName(), "PATH: " + path);
			if (uri != null && path != null) {
				File file = new File(path);
				String name = file.getName();
				// Added last, so a file opened from the data URI follows any packages from the
				// extras.
				packages.add(new InstallPackage(name, file.getAbsolutePath()));
			}
		} catch (Exception e) {}
		
		// Gets an empty array when neither source supplied a package.
		queue = new RomInstallQueue(this).setQueue(packages.toArray(new InstallPackage[0]));
	}

	@Override
	protected void onDestroy() {
		queue.release();
		super.onDestroy();
	}
}
