/*
 * Runs the deferred restore: it reads PendingRomAction's backup path and flags, builds a restore
 * script, and runs it with reboot.
 */
package com.valdaza.apps.rom.installer.content;

import com.valdaza.apps.rom.installer.launch.RecoveryManager;
import com.valdaza.apps.rom.installer.recovery.RecoveryScripts;
import com.valdaza.apps.rom.installer.util.RomUtils;

class PendingRomFlash implements RecoveryManager.ResultCallback {
	
	final PendingRomAction action;

	PendingRomFlash(PendingRomAction action) {
		this.action = action;
	}
	
	@Override
	public void onConfirm() {
		// The path is converted with replaceSdcardPath before it goes into the script.
		String path = RomUtils.replaceSdcardPath(action.romBackup.file.path);
		new RecoveryScripts.ScriptBuilder(action.list.getContext())
		.printHeader()
		.restoreRomWithFlags(path, action.bootFlag, action.systemFlag, action.dataFlag, action.cacheFlag, action.sdExtFlag)
		.runAndReboot();
	}
	
	@Override
	public void onCancel() { }

}
