/*
 * Shows the ROM backups list: it creates a BackupList, reloads it before its view is set as the
 * content, and detaches the list before the activity is destroyed.
 */
package com.valdaza.apps.rom.installer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valdaza.apps.rom.installer.content.BackupList;
import com.jrummyapps.rominstaller.R;

public class RomBackupActivity extends AppCompatActivity {
	private BackupList backupList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.rom_backups);
		backupList = new BackupList(this);
		backupList.reloadBackups(true);
		setContentView(backupList.getView());
	}
	
	@Override
	public void onDestroy() {
		backupList.onDetach();
		super.onDestroy();
	}
}
