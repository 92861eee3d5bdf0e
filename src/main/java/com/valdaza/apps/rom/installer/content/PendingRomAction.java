/*
 * Holds a backup and its five partition flags when the recovery service is not ready. Confirming
 * the retry dialog opens a second confirmation that flashes through PendingRomFlash.
 */
package com.valdaza.apps.rom.installer.content;

import com.valdaza.apps.rom.installer.launch.RecoveryManager;

class PendingRomAction implements RecoveryManager.ResultCallback {
	
	final BackupList list;
	final RecoveryManager recoveryManager;
	final boolean sdExtFlag;
	final boolean cacheFlag;
	final boolean dataFlag;
	final boolean systemFlag;
	final boolean bootFlag;
	final BackupList.RomBackup romBackup;

	PendingRomAction(BackupList list, RecoveryManager recoveryManager, BackupList.RomBackup romBackup, boolean bootFlag, boolean systemFlag, boolean dataFlag, boolean cacheFlag, boolean sdExtFlag) {
		this.list = list;
		this.recoveryManager = recoveryManager;
		this.romBackup = romBackup;
		this.bootFlag = bootFlag;
		this.systemFlag = systemFlag;
		this.dataFlag = dataFlag;
		this.cacheFlag = cacheFlag;
		this.sdExtFlag = sdExtFlag;
	}
	
	@Override
	public void onConfirm() {
		// PendingRomFlash reads this object's fields when the user confirms.
		recoveryManager.showConfirmDialog(new PendingRomFlash(this));
	}

	@Override
	public void onCancel() { }

}
