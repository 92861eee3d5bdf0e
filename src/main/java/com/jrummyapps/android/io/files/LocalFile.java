package com.jrummyapps.android.io.files;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jrummyapps.android.io.permissions.AndroidIdNames;
import com.jrummyapps.android.io.permissions.FilePermission;
import com.jrummyapps.android.shell.files.FileInfo;
import com.jrummyapps.android.shell.files.FileInfoLoader;
import com.jrummyapps.android.shell.superuser.check.SuCheck;

import shared.kit.android.core.AppContext;
import shared.kit.android.core.io.FileContents;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalFile extends File implements Parcelable {

  private static final String[] ROOT_DIRS = new String[] {
    "acct",
    "bin",
    "cache",
    "charger",
    "config",
    "d",
    "data",
    "default.prop",
    "dev",
    "etc",
    "file_contexts",
    "firmware",
    "fstab." + Build.DEVICE,
    "home",
    "init",
    "init." + Build.DEVICE + ".diag.rc",
    "init." + Build.DEVICE + ".rc",
    "init." + Build.DEVICE + ".usb.rc",
    "init.environ.rc",
    "init.rc",
    "init.trace.rc",
    "init.usb.configfs.rc",
    "init.usb.rc",
    "init.zygote32.rc",
    "init.zygote64_32.rc",
    "lib",
    "mnt",
    "oem",
    "opt",
    "persist",
    "proc",
    "property_contexts",
    "res",
    "root",
    "root",
    "sbin",
    "sbin",
    "sdcard",
    "seapp_contexts",
    "selinux_version",
    "sepolicy",
    "service_contexts",
    "storage",
    "su",
    "sys",
    "system",
    "usr",
    "uventd." + Build.DEVICE + ".rc",
    "uventd.rc",
    "var",
    "vendor",
    "xbin"
  };

  private static final String[] DATA_DIRS = new String[] {
    "adb",
    "anr",
    "app",
    "app-asec",
    "app-lib",
    "app-private",
    "audio",
    "backup",
    "bootchart",
    "bugreports",
    "connectivity",
    "dalvik-cache",
    "data",
    "drm",
    "fpc",
    "local",
    "lost+found",
    "media",
    "mediarm",
    "misc",
    "nfc",
    "property",
    "resource-cache",
    "security",
    "shared",
    "system",
    "time",
    "tombstones",
    "user"
  };

  private FileInfo fileInfo;
  private LocalFile resolvedFile;
  private FilePermission permission;
  private String ownerName;
  public final String absolutePath;
  private String canonicalPathCache;
  private String linkTarget;
  private String modeString;
  private String groupName;
  public final String fileName;

  private Boolean cachedIsDirectory;
  private Boolean cachedIsSymlink;
  private Boolean cachedCanRead;
  private Boolean cachedCanWrite;
  private Boolean cachedCanExecute;
  private Boolean cachedHidden;
  private Boolean cachedIsFile;

  private long cachedLastModified = -1;
  private long cachedLength = -1;

  private boolean permissionLookupDone;
  private boolean permissionResolved;
  private FileCount fileCount;

  /**
   * Create a new {@link LocalFile} from a {@link FileInfo}.
   *
   * @param fileInfo the file info.
   */
  public LocalFile(FileInfo fileInfo) {
    this(fileInfo.path);
    this.fileInfo = fileInfo;

    cachedLength = fileInfo.length;
    cachedLastModified = fileInfo.lastModified;
    cachedIsDirectory = fileInfo.isDirectory;
    canonicalPathCache = fileInfo.canonicalPath;
    cachedIsSymlink = fileInfo.isSymlink;
  }

  protected LocalFile(Parcel in) {
    this(in.readString());
    fileInfo = in.readParcelable(FileInfo.class.getClassLoader());
    permission = in.readParcelable(FilePermission.class.getClassLoader());
    canonicalPathCache = in.readString();
    linkTarget = in.readString();
    modeString = in.readString();
    groupName = in.readString();
    ownerName = in.readString();
    byte tmpCachedIsDirectory = in.readByte();
    cachedIsDirectory = tmpCachedIsDirectory == 2 ? null : tmpCachedIsDirectory != 0;
    byte tmpCachedIsSymlink = in.readByte();
    cachedIsSymlink = tmpCachedIsSymlink == 2 ? null : tmpCachedIsSymlink != 0;
    byte tmpCachedCanRead = in.readByte();
    cachedCanRead = tmpCachedCanRead == 2 ? null : tmpCachedCanRead != 0;
    byte tmpCachedCanWrite = in.readByte();
    cachedCanWrite = tmpCachedCanWrite == 2 ? null : tmpCachedCanWrite != 0;
    byte tmpCachedCanExecute = in.readByte();
    cachedCanExecute = tmpCachedCanExecute == 2 ? null : tmpCachedCanExecute != 0;
    byte tmpCachedHidden = in.readByte();
    cachedHidden = tmpCachedHidden == 2 ? null : tmpCachedHidden != 0;
    byte tmpCachedIsFile = in.readByte();
    cachedIsFile = tmpCachedIsFile == 2 ? null : tmpCachedIsFile != 0;
    fileCount = in.readParcelable(FileCount.class.getClassLoader());
    cachedLength = in.readLong();
    cachedLastModified = in.readLong();
    permissionLookupDone = in.readByte() != 0;
    permissionResolved = in.readByte() != 0;
  }

  public LocalFile(String pathname) {
    super(pathname);
    absolutePath = getAbsolutePath();
    fileName = getName();
  }

  public LocalFile(String parent, String child) {
    super(parent, child);
    absolutePath = getAbsolutePath();
    fileName = getName();
  }

  public LocalFile(File parent, String fileName) {
    super(parent, fileName);
    absolutePath = getAbsolutePath();
    this.fileName = getName();
  }

  public LocalFile(File file) {
    super(file.getAbsolutePath());
    absolutePath = getAbsolutePath();
    fileName = getName();
  }

  public static final Creator<LocalFile> CREATOR = new Creator<LocalFile>() {
    @Override
    public LocalFile createFromParcel(Parcel in) {
      return new LocalFile(in);
    }

    @Override
    public LocalFile[] newArray(int size) {
      return new LocalFile[size];
    }
  };

  private static LocalFile[] listKnownFiles(LocalFile dir) {
    try {
      final LocalFile canonicalDir = dir.getResolvedFile();
      String path = canonicalDir.absolutePath;
      if (path.equals("/")) {
        List<File> files = new ArrayList<>();
        for (String name : ROOT_DIRS) {
          LocalFile file = new LocalFile(dir, name);
          if (file.exists()) {
            files.add(file);
          }
        }
        return files.toArray(new LocalFile[files.size()]);
      }
      if (path.startsWith("/data")) {
        if (path.equals("/data")) {
          List<File> files = new ArrayList<>();
          for (String name : DATA_DIRS) {
            LocalFile file = new LocalFile(dir, name);
            if (file.exists()) {
              files.add(file);
            }
          }
          return files.toArray(new LocalFile[files.size()]);
        }
        if (path.equals("/data/data")) {
          List<File> files = new ArrayList<>();
          for (ApplicationInfo info : AppContext.get().getPackageManager().getInstalledApplications(0)) {
            String name = info.packageName;
            LocalFile file = new LocalFile(dir, name);
            if (file.exists()) {
              files.add(file);
            }
          }
          return files.toArray(new LocalFile[files.size()]);
        }
        if (path.equals("/data/app")) {
          List<File> files = new ArrayList<>();
          for (ApplicationInfo info : AppContext.get().getPackageManager().getInstalledApplications(0)) {
            String packageName = info.packageName;
            for (int i : new int[] {1, 2}) {
              String name = String.format(Locale.ENGLISH, "%s-%d", packageName, i);
              LocalFile file = new LocalFile(dir, name);
              if (file.exists()) {
                files.add(file);
              }
            }
          }
          return files.toArray(new LocalFile[files.size()]);
        }
        if (TextUtils.equals(dir.getParent(), "/data/app")) {
          return new LocalFile[] {new LocalFile(dir, "base.apk")};
        }
      }
    } catch (Exception ignored) {
    }
    return null;
  }

  private static LocalFile resolveCanonical(LocalFile file) {
    LocalFile resolvedFile = new LocalFile(file.getCanonicalPath());
    while (!TextUtils.equals(file.absolutePath, resolvedFile.absolutePath)) {
      return resolveCanonical(resolvedFile);
    }
    return resolvedFile;
  }

  @NonNull
  @Override
  public LocalFile getAbsoluteFile() {
    return new LocalFile(getAbsolutePath());
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public boolean exists() {
    return fileInfo != null || super.exists();
  }

  @NonNull
  @Override public LocalFile getCanonicalFile() {
    return new LocalFile(getCanonicalPath());
  }

  @NonNull @Override public String getCanonicalPath() {
    if (canonicalPathCache == null) {
      try {
        canonicalPathCache = super.getCanonicalPath();
      } catch (IOException e) {
        canonicalPathCache = absolutePath;
      }
    }
    return canonicalPathCache;
  }

  public String getExtension() {
    int firstDot = fileName.lastIndexOf(".");
    if (firstDot > 0) {
      return fileName.substring(firstDot + 1);
    }
    return "";
  }

  @Override
  public boolean isDirectory() {
    if (cachedIsDirectory == null) {
      final LocalFile parentFile = getParentFile();
      if (parentFile == null ||parentFile.absolutePath.equals("/") || !parentFile.canRead()) {
        FilePermission permission = getPermission();
        if (permission != null && permission.fileType == 'd') {
          cachedIsDirectory = true;
          return true;
        }
      }
      cachedIsDirectory = super.isDirectory();
    }
    return cachedIsDirectory;
  }

  public FilePermission getPermission() {
    if (permissionResolved) {
      return permission;
    }
    if (permission == null) {
      final FileInfo fileInfo = this.fileInfo;
      if (fileInfo == null) {
        try {
          permission = FilePermission.fromPath(absolutePath);
        } catch (IOException e) {
          // we don't have permission for the target file, we'll need to go the root route
          if (permissionLookupDone == false) {
            FileInfo info = FileInfoLoader.getFileInfo(absolutePath);
            this.fileInfo = info;
            permissionLookupDone = true; // prevent the lookup on next attempt
            if (info != null) {
              permission = info.getPermission();
            }
          }
        }
      } else {
        permission = fileInfo.getPermission();
      }
    }
    permissionResolved = true;
    return permission;
  }

  public String getOwnerName() {
    FilePermission permission = getPermission();
    if (permission != null) {
      return AndroidIdNames.getName(permission.gid);
    }
    return null;
  }

  @Override
  public LocalFile getParentFile() {
    String parent = getParent();
    if (parent == null) {
      return null;
    }
    return new LocalFile(parent);
  }

  @Override
  public long lastModified() {
    if (cachedLastModified == -1) {
      if (fileInfo == null) {
        cachedLastModified = super.lastModified();
      } else {
        cachedLastModified = fileInfo.lastModified;
      }
    }
    return cachedLastModified;
  }

  @Override
  public long length() {
    if (cachedLength != -1) {
      return cachedLength;
    }
    if ((absolutePath.startsWith("/proc/") || absolutePath.startsWith("/acct/")) && !isDirectory()) {
      try {
        return cachedLength = FileContents.read(this).length();
      } catch (Exception ignored) {
      }
    }
    final FileInfo fileInfo = this.fileInfo;
    if (fileInfo != null) {
      return cachedLength = fileInfo.length;
    }
    if (isDirectory()) {
      cachedLength = 0;
    } else {
      cachedLength = super.length();
    }
    return cachedLength;
  }

  @Override
  public String[] list() {
    if (!canRead() && isDirectory()) {
      LocalFile[] files = listFiles();
      if (files == null) {
        return null;
      }
      String[] names = new String[files.length];
      for (int i = 0; i < files.length; i++) {
        names[i] = files[i].fileName;
      }
      return names;
    }
    return super.list();
  }

  public String getPermissionString() {
    FilePermission permission = getPermission();
    if (permission != null) {
      return permission.symbolicMode;
    }
    if (exists()) {
      String mode = "";
      mode = mode + (canRead() ? 'r' : '-');
      mode = mode + (canWrite() ? 'w' : '-');
      mode = mode + (canExecute() ? 'e' : '-');
      return mode;
    }
    return null;
  }

  public String getGroupName() {
    FilePermission permission = getPermission();
    if (permission != null) {
      return AndroidIdNames.getName(permission.uid);
    }
    return null;
  }

  public boolean isSymlink() {
    if (cachedIsSymlink == null) {
      cachedIsSymlink = !absolutePath.equals(getCanonicalPath());
    }
    return cachedIsSymlink;
  }

  @Override
  public LocalFile[] listFiles() {
    if (canRead()) {
      File[] files = super.listFiles();
      if (files != null) {
        int len = files.length;
        LocalFile[] files1 = new LocalFile[len];
        for (int i = 0; i < len; i++) {
          files1[i] = new LocalFile(files[i]);
        }
        return files1;
      } else {
        return null;
      }
    } else if (SuCheck.getInstance().hasRootAccess) {
      String absPath = absolutePath.endsWith(File.separator) ? absolutePath : absolutePath + File.separator;
      List<FileInfo> infoList = FileInfoLoader.getInstance().listFileInfos(absPath);
      if (infoList.isEmpty()) {
        return null;
      }
      int len = infoList.size();
      LocalFile[] files = new LocalFile[len];
      for (int i = 0; i < len; i++) {
        files[i] = new LocalFile(infoList.get(i));
      }
      return files;
    } else {
      return listKnownFiles(this);
    }
  }

  @Override
  public LocalFile[] listFiles(FileFilter filter) {
    return wrapFiles(super.listFiles(filter));
  }

  @Override
  public LocalFile[] listFiles(FilenameFilter filter) {
    return wrapFiles(super.listFiles(filter));
  }

  private LocalFile[] wrapFiles(File[] files) {
    if (files == null) {
      return null;
    }
    int len = files.length;
    LocalFile[] rfiles = new LocalFile[len];
    for (int i = 0; i < len; i++) {
      rfiles[i] = new LocalFile(files[i]);
    }
    return rfiles;
  }

  public LocalFile getResolvedFile() {
    if (resolvedFile == null) {
      resolvedFile = resolveCanonical(this);
    }
    return resolvedFile;
  }

  @Override
  public String toString() {
    return absolutePath;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(absolutePath);
    dest.writeParcelable(fileInfo, flags);
    dest.writeParcelable(permission, flags);
    dest.writeString(canonicalPathCache);
    dest.writeString(linkTarget);
    dest.writeString(modeString);
    dest.writeString(groupName);
    dest.writeString(ownerName);
    dest.writeByte((byte) (cachedIsDirectory == null ? 2 : cachedIsDirectory ? 1 : 0));
    dest.writeByte((byte) (cachedIsSymlink == null ? 2 : cachedIsSymlink ? 1 : 0));
    dest.writeByte((byte) (cachedCanRead == null ? 2 : cachedCanRead ? 1 : 0));
    dest.writeByte((byte) (cachedCanWrite == null ? 2 : cachedCanWrite ? 1 : 0));
    dest.writeByte((byte) (cachedCanExecute == null ? 2 : cachedCanExecute ? 1 : 0));
    dest.writeByte((byte) (cachedHidden == null ? 2 : cachedHidden ? 1 : 0));
    dest.writeByte((byte) (cachedIsFile == null ? 2 : cachedIsFile ? 1 : 0));
    dest.writeParcelable(fileCount, flags);
    dest.writeLong(cachedLength);
    dest.writeLong(cachedLastModified);
    dest.writeByte((byte) (permissionLookupDone ? 1 : 0));
    dest.writeByte((byte) (permissionResolved ? 1 : 0));
  }
}
