/*
 * Wraps a PackageInfo, copying its package name, source path and data path at construction, and
 * answers questions about that app: uid, label, icon, version, APK size, backup file locations and
 * sizes, and whether it is a backup or a system app. The backup, system and unreadable flags are
 * worked out on first call and then cached. isSystemApp relies on isBackup, and the backup file
 * paths rely on isSystemApp. Parcelling carries only the PackageInfo and the two public flags, and
 * the reader rebuilds through the constructor.
 */
package com.valdaza.apps.app.manager.types;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import base.apps.lib.appmanager.core.icons.IconCache;
import lib.common.core.apps.manager.util.BackupPaths;

public class AppInfo implements Parcelable {

	/**
	 * Boxed so that null can mean "not yet computed"; each is filled on its getter's first call
	 * and never recomputed.
	 */
	private Boolean systemApp, sourceUnreadable, backup;
	/**
	 * These start at -1 and are not written to the parcel, so an instance read back from a parcel
	 * has them at -1 again.
	 */
	private long dataSize = -1, cacheSize = -1, codeSize = -1, lastUpdateTime = -1, firstInstallTime = -1;
	private long lastBackupTime = -1, totalSize = -1;
	public PackageInfo packageInfo;
	public ApplicationInfo applicationInfo;
	public String packageName, sourceDir, dataDir;
	/** apkFile: read from an APK file; notInstalled: its package is not installed. Both are parcelled. */
	public boolean apkFile, notInstalled;

	/**
	 * applicationInfo must be non-null here, or reading sourceDir throws a NullPointerException.
	 */
	public AppInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
		applicationInfo = packageInfo.applicationInfo;
		packageName = packageInfo.packageName;
		sourceDir = applicationInfo.sourceDir;
		dataDir = applicationInfo.dataDir;
	}

	public String getDataDir() {
		// Falls back to "/data/data/" plus the package name when ApplicationInfo gave no data dir,
		// and stores the result so later calls reuse it.
		if (dataDir == null) dataDir = "/data/data/" + packageName;
		return dataDir;
	}

	public int getUid(PackageManager pm) {
		int uid = applicationInfo.uid;
		// A uid of -1 or 0 is treated as unset and fetched again from PackageManager; if the
		// package is not found, the original -1 or 0 is returned.
		if (uid == -1 || uid == 0) {
			try {
				uid = pm.getApplicationInfo(packageName, 0).uid;
			} catch (PackageManager.NameNotFoundException e) {}
		}
		return uid;
	}

	public String getUidString(PackageManager pm) {
		return Integer.toString(getUid(pm));
	}

	/** The icon already loaded for the package, or null. */
	public Drawable getIcon() {
		return IconCache.INSTANCE.getIcon(null, packageName);
	}

	public String getLabel(PackageManager pm) {
		return applicationInfo.loadLabel(pm).toString();
	}

	public String getVersionName() {
		return packageInfo.versionName;
	}

	public File getApkBackupFile(SharedPreferences prefs) {
		return BackupPaths.getApkFile(prefs, isSystemApp(), packageName);
	}

	public File getDataBackupFile(SharedPreferences prefs) {
		return BackupPaths.getDataFile(prefs, packageName);
	}

	/** The bytes of the app's APK and data backups (0 when there are none). */
	public long getBackupSize(SharedPreferences prefs) {
		// getApkBackupFile calls isSystemApp, so this fills that cache if it is still empty.
		return getApkBackupFile(prefs).length() + getDataBackupFile(prefs).length();
	}

	/** The installed APK's size. */
	public long getSize() {
		// File.length gives 0 when sourceDir is missing or unreadable; a null sourceDir throws
		// instead.
		return new File(sourceDir).length();
	}

	public boolean isApkFile() {
		return apkFile;
	}

	public boolean isBackup() {
		if (backup == null) {
			// A match anywhere in the path counts, so "/sdcard/App_Backups/x.apk" gives true.
			if (sourceDir.contains("/App_Backups")) backup = true;
			else backup = false;
		}
		return backup;
	}

	public boolean isSourceUnreadable() {
		// Cached after the first check, so later permission changes to the file are not seen.
		if (sourceUnreadable == null) sourceUnreadable = new File(sourceDir).canRead() == false;
		return sourceUnreadable;
	}

	public boolean isSystemApp() {
		if (systemApp == null) {
			// For a backup the folder decides: ".../App_Backups/system_apps/x.apk" is a system
			// app, ".../App_Backups/x.apk" is not; installed apps use the FLAG_SYSTEM bit instead.
			if (isBackup()) systemApp = sourceDir.contains("/App_Backups/system_apps");
			else systemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		}
		return systemApp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, PackageInfo then apkFile then notInstalled, must match the read order
		// in createFromParcel.
		dest.writeParcelable(packageInfo, 0);
		dest.writeInt(apkFile ? 1 : 0);
		dest.writeInt(notInstalled ? 1 : 0);
	}

	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel source) {
			PackageInfo packageInfo = source.readParcelable(AppInfo.class.getClassLoader());
			// Going through the constructor re-derives the package name and paths and leaves every
			// cached flag empty.
			AppInfo app = new AppInfo(packageInfo);
			app.apkFile = source.readInt() == 1;
			app.notInstalled = source.readInt() == 1;
			return app;
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}
