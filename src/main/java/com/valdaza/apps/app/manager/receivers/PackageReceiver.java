/*
 * Reacts to package install, update and removal broadcasts. For an added or replaced app it queues
 * a backup through AppActionService; for a removed app it deletes the backup files and broadcasts
 * what was deleted. Each behaviour is switched on by its own preference. updateReceiverState keeps
 * the receiver component enabled only while at least one of those preferences is on. onReceive
 * sets the preferences field that deleteBackup reads, so deleteBackup must only be called after
 * that.
 */
package com.valdaza.apps.app.manager.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdaza.apps.app.manager.service.AppActionService;
import com.valdaza.apps.app.manager.types.AppInfo;

import lib.common.core.apps.manager.util.AppHelper;
import lib.common.core.apps.manager.util.AppParseException;
import lib.common.core.apps.manager.util.BackupPaths;
import lib.common.core.utils.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class PackageReceiver extends BroadcastReceiver {

	/**
	 * Null until onReceive assigns it, and deleteBackup depends on it being set.
	 */
	private SharedPreferences preferences;

	/**
	 * The service expects a list under "app_list", so the single app is wrapped in one; the
	 * status-bar progress is hidden. A package the manager cannot find is only logged.
	 */
	private void backupApp(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			AppInfo app = new AppInfo(pm.getPackageInfo(packageName, 0));
			ArrayList<AppInfo> list = new ArrayList<AppInfo>();
			list.add(app);
			Intent service = new Intent(context, AppActionService.class);
			service.setAction("com.example.apps.app.manager.service.ACTION_BACKUP_APPS");
			service.putParcelableArrayListExtra("app_list", list);
			service.putExtra("hide_statusbar_progress", true);
			context.startService(service);
		} catch(PackageManager.NameNotFoundException e) {
			Log.e("PackageReceiver", packageName + " was added but not found by package manager o.O");
		}
	}
	
	/**
	 * Tries the apk path from getApkFile with false, then with true if that file is missing. A
	 * parse failure skips everything, including the data file.
	 */
	private void deleteBackup(Context context, String packageName) {
		File apk = BackupPaths.getApkFile(preferences, false, packageName);
		File data = BackupPaths.getDataFile(preferences, packageName);
		if (!apk.exists()) {
			apk = BackupPaths.getApkFile(preferences, true, packageName);
		}
		try {
			// The AppInfo is parsed before deletion because it needs the apk file, and it goes out
			// in the broadcast afterwards.
			AppInfo app = AppHelper.getAppInfo(context.getPackageManager(), apk);
			if (!apk.exists()) {
				return;
			}
			boolean apkDeleted = apk.delete();
			apk.delete();
			boolean dataDeleted = false;
			if (data.exists()) {
				dataDeleted = data.delete();
			}
			// dataDeleted stays false when there was no data file, so receivers cannot tell
			// "absent" from "failed to delete".
			Intent broadcast = new Intent("com.valdaza.apps.app.manager.actions.DELETE_BACKUP");
			broadcast.putExtra("app_info", app);
			broadcast.putExtra("deleted_apk_backup", apkDeleted);
			broadcast.putExtra("deleted_data_backup", dataDeleted);
			context.sendBroadcast(broadcast);
		} catch(AppParseException ignorred) {}
	}

	@SuppressWarnings("unused")
	public static void setReceiverEnabled(Context context, boolean enabled) {
		final PackageManager pm = context.getPackageManager();
		ComponentName name = new ComponentName(context, PackageReceiver.class);
		boolean isReceiverEnabled = pm.getComponentEnabledSetting(name) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		if (!isReceiverEnabled && enabled) {
			pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		} else if (isReceiverEnabled && !enabled) {
			pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}

	public static void updateReceiverState(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean backupOnInstall = isAutoBackupEnabled(prefs);
		PackageReceiver.setReceiverEnabled(context, backupOnInstall);
	}

	/**
	 * True if either preference is on; both default to false.
	 */
	public static boolean isAutoBackupEnabled(SharedPreferences preferences) {
		if (preferences.getBoolean("backup_on_install", false))
			return true;
		return preferences.getBoolean("delete_on_uninstall", false);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = null;
		String packageName = null;
		try {
			action = intent.getAction();
			// The data string has the form "package:a.b", and splitting on ":" yields a.b. Missing
			// data or a missing colon throws, and the broadcast is ignored.
			packageName = intent.getDataString().split(":")[1];
		} catch(Exception e) {
			return;
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean backupOnInstall = preferences.getBoolean("backup_on_install", false);
		boolean deleteOnUninstall = preferences.getBoolean("delete_on_uninstall", false);
		// Nothing is backed up or deleted while no SD card is present.
		if(!StorageUtils.isSdCardPresent()) {
			Log.i("PackageReceiver", "SDcard isn't present on the device.");
			return;
		}
		// An update sends REMOVED and ADDED (both replacing) before REPLACED: only REPLACED acts.
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && !action.equals(Intent.ACTION_PACKAGE_REPLACED)) return;
		if (backupOnInstall && (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED))) {
			backupApp(context, packageName);
		} else if (deleteOnUninstall && action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			deleteBackup(context, packageName);
		} 
	}

}
