package com.valdaza.apps.rom.installer.dialogs;

import android.app.Activity;

import com.valdaza.apps.rom.installer.launch.RecoveryManager;

/** Asks for a name and makes a nandroid backup under it through the current recovery. */
public class BackupDialog {

	private final RecoveryManager recoveryManager;

	public BackupDialog(Activity activity, int theme) {
		recoveryManager = new RecoveryManager(activity, theme);
	}

	public void open() {
		recoveryManager.promptBackup();
	}
}
