/*
 * Describes one app backup held by a cloud provider: its metadata, remote file locations, sizes
 * and icon, in a form that can travel between components as a Parcelable. fromAppInfo builds a
 * Dropbox entry from a local AppInfo and derives the four remote paths from the package name.
 * getIcon tries the shared IconCache first, then a loader for the entry's provider, each of which
 * reads a per-provider file under the app cache dir or downloads one, and falls back to a default
 * drawable. writeToParcel and CREATOR must handle the fields in exactly the same order, while the
 * date and size strings are formatted lazily and cached.
 */
package com.valdaza.apps.app.manager.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ImageView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.cloud.dropbox.DropboxSettings;
import com.valdaza.apps.app.manager.types.AppInfo;

import base.apps.lib.appmanager.core.icons.IconCache;
import file.util.FileUtils;
import lib.box.api.listeners.FileDownloadListener;
import lib.common.core.box.BoxManager;
import lib.common.core.dropbox.DropboxManager;
import lib.common.core.gdrive.DriveItem;
import lib.common.core.gdrive.DriveManager;
import com.dropbox.client2.DropboxAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class CloudApp implements Parcelable {
    /**
     * Orders by display name, ignoring case; a null name on either side throws
     * NullPointerException.
     */
    public static final Comparator<CloudApp> NAME_COMPARATOR = new Comparator<CloudApp>() {
        public int compare(CloudApp a1, CloudApp a2) {
            return a1.name.compareToIgnoreCase(a2.name);
        }
    };
    public static final Creator<CloudApp> CREATOR = new Creator<CloudApp>() {
        @Override
        public CloudApp createFromParcel(Parcel parcel) {
            CloudApp item = new CloudApp();
            // The provider travels as its ordinal, so reordering the CloudProvider constants
            // changes which provider an already-written parcel decodes to.
            item.provider = CloudProvider.values()[parcel.readInt()];
            item.name = parcel.readString();
            item.packageName = parcel.readString();
            item.versionName = parcel.readString();
            item.versionCode = parcel.readInt();
            item.isSystemApp = parcel.readInt() == 1;
            item.size = parcel.readLong();
            item.lastModified = parcel.readLong();
            item.hasApkBackup = parcel.readInt() == 1;
            item.hasDataBackup = parcel.readInt() == 1;
            item.apkPath = parcel.readString();
            item.dataPath = parcel.readString();
            item.iconPath = parcel.readString();
            item.infoPath = parcel.readString();
            item.cached = parcel.readInt() == 1;

            // A count of 0 leaves driveIds null. This matches writeToParcel, which writes no array
            // for a null or empty driveIds, so an empty array comes back as null after a round
            // trip.
            int driveIdsLength = parcel.readInt();
            if (driveIdsLength >= 1) {
                item.driveIds = new String[driveIdsLength];
                // writeStringArray stores its own length before the strings, and reading into a
                // preallocated array expects that length to match; that is why the array is sized
                // from the separately written count.
                parcel.readStringArray(item.driveIds);
            }

            item.apkSize = parcel.readLong();
            item.dataSize = parcel.readLong();
            item.tarSize = parcel.readLong();
            item.iconSize = parcel.readLong();

            return item;
        }

        @Override
        public CloudApp[] newArray(int size) {
            return new CloudApp[size];
        }
    };
    /**
     * Display strings filled on first use; they are not parcelled, so a copy read from a parcel
     * formats them again.
     */
    private String cachedDate;
    private String cachedSize;

    /**
     * tag and icon are not written to the parcel, so they are null in a copy created by CREATOR.
     */
    public Object tag;
    public Drawable icon;
    public CloudProvider provider;
    public String name;
    public String packageName;
    public String versionName;
    public int versionCode;
    public boolean isSystemApp;
    public long size;
    public long lastModified;
    public boolean hasApkBackup;
    public boolean hasDataBackup;

    public String apkPath;
    public String dataPath;
    public String iconPath;
    public String infoPath;
    public boolean cached;
    public long apkSize;
    public long dataSize;
    public long tarSize;
    public long iconSize;
    public String[] driveIds;

    /**
     * lastModified is set to the current time, not to the backup file's time, and the provider is
     * always Dropbox.
     */
    public static CloudApp fromAppInfo(Context context, AppInfo info) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        CloudApp item = new CloudApp();
        item.provider = CloudProvider.Dropbox;
        item.icon = info.getIcon();
        item.name = info.getLabel(context.getPackageManager());
        item.packageName = info.packageName;
        item.versionName = info.getVersionName();
        item.versionCode = info.packageInfo.versionCode;
        item.isSystemApp = info.isSystemApp();
        item.size = info.getBackupSize(prefs);
        item.lastModified = new Date().getTime();

        item.hasApkBackup = info.getApkBackupFile(prefs).exists();
        item.hasDataBackup = info.getDataBackupFile(prefs).exists();

        // Each path is DropboxSettings.backupLocation plus the package name plus a suffix. For
        // package a.b, that gives a.b.apk, a.b.tar.gz, a.b.png and a.b.json. loadDropboxIcon later
        // takes the part of iconPath after the last "/" as its cache file name.
        item.apkPath = DropboxSettings.backupLocation + info.packageName + ".apk";
        item.dataPath = DropboxSettings.backupLocation + info.packageName + ".tar.gz";
        item.iconPath = DropboxSettings.backupLocation + info.packageName + ".png";
        item.infoPath = DropboxSettings.backupLocation + info.packageName + ".json";

        // A backup size of 0 is read as "no backup size known", and the app's own size is used
        // instead.
        if (item.size == 0) {
            item.size = info.getSize();
        }

        return item;
    }

    public String getFormattedDate() {
        if (cachedDate == null) {
            // The result is cached on first use, so later changes to lastModified are not shown.
            // hh gives hours 1–12, so 12:30 PM prints as "12:30:00 PM".
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
            cachedDate = sdf.format(lastModified);
        }
        return cachedDate;
    }

    /**
     * Unlike getFormattedDate, this is not cached and builds a new formatter on each call; an
     * invalid pattern in fmt throws IllegalArgumentException.
     */
    public String formatDate(String fmt) {
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        return sdf.format(lastModified);
    }

    /**
     * Formatted once, with the context passed on the first call; later changes to size are not
     * reflected.
     */
    public String getFormattedSize(Context context) {
        if (cachedSize == null) {
            cachedSize = Formatter.formatFileSize(context, size);
        }
        return cachedSize;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * On an IconCache hit, the icon is stored in this.icon and returned. Otherwise the provider's
     * loader runs, and a null result falls back to the default drawable. Google Drive is only
     * tried when DriveManager.getInstance returns non-null.
     */
    public Drawable getIcon(Context context) {
        Drawable icon = IconCache.INSTANCE.getIcon(context, packageName);
        if (icon != null) {
            this.icon = icon;
            return icon;
        }

        switch (provider) {
            case Dropbox:
                this.icon = loadDropboxIcon(context);
                break;

            case GoogleDrive:
                DriveManager gdm = DriveManager.getInstance(context);
                if (gdm != null) {
                    this.icon = loadDriveIcon(gdm, context);
                }
                break;

            case Box:
                // The Box loader returns null unless the icon is already cached. The default icon
                // is then used until the background download's onComplete replaces this.icon.
                this.icon = getBoxIcon(context);
                break;
        }

        if (this.icon == null) {
            this.icon = context.getResources().getDrawable(R.drawable.ic_default_icon);
        }

        return this.icon;
    }

    public Drawable getBoxIcon(Context context) {
        return loadBoxIcon(context, null);
    }

    /**
     * The icon is cached as cacheDir/box.com/<packageName>.png, and a decodable cached copy is
     * returned directly. When the user is not logged in, it returns the current icon or the
     * default without downloading. Otherwise it starts a background download and returns null at
     * once; view, if given, receives the downloaded drawable when the download completes.
     */
    public Drawable loadBoxIcon(Context context, final ImageView view) {
        final File parent = FileUtils.getCacheDir(context);
        final File box = new File(parent, "box.com");
        final String icoFile = packageName + ".png";
        final File icon = new File(box, icoFile);
        Drawable drawable = null;

        if (icon.exists()) {
            try {
                drawable = Drawable.createFromPath(icon.getAbsolutePath());
            } catch (Exception e) {
                Log.e("CloudApp", "Failed getting icon from cache for " + name, e);
            }
        }

        if (drawable == null) {
            try {
                BoxManager manager = new BoxManager(context);
                if (!manager.isLoggedIn()) {
                    return (this.icon != null) ? this.icon : context.getResources().getDrawable(R.drawable.ic_default_icon);
                }

                // A cached file that failed to decode is deleted so the download writes a fresh
                // one; otherwise the folder is created first.
                if (icon.exists()) {
                    icon.delete();
                } else {
                    icon.getParentFile().mkdirs();
                }

                // The download runs in the background; the icon is applied once it has finished.
                manager.getClient().download(manager.getToken(), Long.parseLong(iconPath), icon, null, new FileDownloadListener() {

                    @Override
                    public void onComplete(String s) {
                        // Runs when the download finishes. An undecodable file leaves this.icon as
                        // it was, but the view still receives the result, even when it is null.
                        Drawable downloaded = Drawable.createFromPath(icon.getAbsolutePath());
                        if (downloaded != null)
                            CloudApp.this.icon = downloaded;

                        if (view != null)
                            view.setImageDrawable(downloaded);
                    }

                    @Override
                    public void onProgress(long l) {

                    }

                    @Override
                    public void onIOException(IOException e) {
                    }
                });
            } catch (Exception e) {
                Log.e("CloudApp", "Failed getting the icon for " + name + " on Drive", e);
            }
        }

        return drawable;
    }

    /**
     * The icon is cached as cacheDir/gdrive/<packageName>.png. It is downloaded only when driveIds
     * has exactly four entries, and index 2 is the one this code fetches as the icon file.
     */
    public Drawable loadDriveIcon(DriveManager gdm, Context context) {
        final File parent = FileUtils.getCacheDir(context);
        final File drive = new File(parent, "gdrive");
        final String icoFile = packageName + ".png";
        final File icon = new File(drive, icoFile);
        Drawable drawable = null;

        if (icon.exists()) {
            try {
                drawable = Drawable.createFromPath(icon.getAbsolutePath());
            } catch (Exception e) {
                Log.e("CloudApp", "Failed getting icon from cache for " + name, e);
            }
        }

        if (drawable == null) {
            try {
                // A cached file that did not decode is deleted before a re-download; otherwise the
                // gdrive folder is created.
                if (icon.exists()) {
                    icon.delete();
                } else {
                    icon.getParentFile().mkdirs();
                }

                if (driveIds != null && driveIds.length == 4 && DriveManager.downloadFile(gdm, driveIds[2], icon)) {
                    drawable = Drawable.createFromPath(icon.getAbsolutePath());
                }
            } catch (Exception e) {
                Log.e("CloudApp", "Failed getting the icon for " + name + " on Drive", e);
            }
        }

        return drawable;
    }

    /**
     * The cache name is the last path segment of iconPath, so "/x/a.b.png" becomes
     * dropbox/a.b.png. When the file is not cached and the account is linked, a 64x64 PNG
     * thumbnail is fetched. Every failure is swallowed, and the method then returns null.
     */
    public Drawable loadDropboxIcon(Context context) {
        final File parent = FileUtils.getCacheDir(context);
        final File dropbox = new File(parent, "dropbox");
        final String icoFile = iconPath.substring(iconPath.lastIndexOf("/") + 1);
        final File icon = new File(dropbox, icoFile);
        Drawable drawable = null;

        if (icon.exists()) {
            try {
                drawable = Drawable.createFromPath(icon.getAbsolutePath());
            } catch (Exception ignorred) {
            }
        }

        if (drawable == null) {
            try {
                DropboxManager manager = DropboxManager.getInstance(context);
                if (manager.isLinked()) {
                    icon.getParentFile().mkdirs();
                    // The stream is closed in finally even when getThumbnail throws; a file left
                    // behind that cannot be decoded yields null and is fetched again on the next
                    // call.
                    FileOutputStream stream = new FileOutputStream(icon);
                    try {
                        manager.api.getThumbnail(iconPath, stream, DropboxAPI.ThumbSize.ICON_64x64, DropboxAPI.ThumbFormat.PNG, null);
                    } finally {
                        stream.close();
                    }
                    drawable = Drawable.createFromPath(icon.getAbsolutePath());
                }
            } catch (Exception ignored) {
            }
        }

        return drawable;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match createFromParcel field for field. provider must be non-null
        // here, or ordinal() throws.
        parcel.writeInt(provider.ordinal());
        parcel.writeString(name);
        parcel.writeString(packageName);
        parcel.writeString(versionName);
        parcel.writeInt(versionCode);
        parcel.writeInt(isSystemApp ? 1 : 0);
        parcel.writeLong(size);
        parcel.writeLong(lastModified);
        parcel.writeInt(hasApkBackup ? 1 : 0);
        parcel.writeInt(hasDataBackup ? 1 : 0);
        parcel.writeString(apkPath);
        parcel.writeString(dataPath);
        parcel.writeString(iconPath);
        parcel.writeString(infoPath);
        parcel.writeInt(cached ? 1 : 0);
        // The count is always written, but the array only when it has entries, because
        // createFromParcel reads an array only for a count of 1 or more.
        parcel.writeInt(driveIds == null ? 0 : driveIds.length);
        if (driveIds != null && driveIds.length > 0) {
            parcel.writeStringArray(driveIds);
        }
        parcel.writeLong(apkSize);
        parcel.writeLong(dataSize);
        parcel.writeLong(tarSize);
        parcel.writeLong(iconSize);
    }

    /**
     * Holds the four Drive items of one backup: apk, data, icon and info.
     */
    public static class CloudFileSet {
        public DriveItem apk;
        public DriveItem data;
        public DriveItem icon;
        public DriveItem info;
    }

    public enum CloudProvider {
        Dropbox,
        Box,
        GoogleDrive
    }
}
