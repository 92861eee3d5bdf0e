/*
 * Supplies guessed directory listings for paths that cannot be read directly. The given file is
 * first resolved canonically, and the result is matched against "/", "/data", "/data/data",
 * "/data/app", a direct child of "/data/app", and the parent of external storage. For each case,
 * candidate child names are built and only those that exist are kept. Any other path, or any
 * exception, returns null.
 */
package com.jrummyapps.android.files;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.lifecycle.AppContextProvider;

public final class SystemFiles {

  /**
   * Candidate names probed under "/". Device-specific names use Build.DEVICE, so a device named
   * "foo" yields "init.foo.rc".
   */
  static final String[] rootDirNames = {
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
      "xbin",
  };
  /**
   * Candidate names probed under "/data".
   */
  static final String[] dataDirNames = {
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
      "user",
  };

  /**
   * Children are built from the original file, not the resolved one. A symbolic link to "/"
   * therefore lists its children under the link's own path.
   */
  public static LocalFile[] listKnownChildren(LocalFile file) {
    try {
      String canonicalPath;
      // Resolving first lets a link to "/data" or "/data/app" reach the matching case.
      LocalFile resolvedFile = LocalFile.resolveCanonical(file);
      canonicalPath = resolvedFile.absolutePath;

      if (canonicalPath.equals("/")) {
        // special case for /
        List<LocalFile> files = new ArrayList<>();
        for (String subPath : rootDirNames) {
          LocalFile testFile = new LocalFile(file, subPath);
          // These new files have no LsEntry, so exists() falls back to File.exists().
          if (testFile.exists()) {
            files.add(testFile);
          }
        }
        return files.toArray(new LocalFile[files.size()]);

      } else if (canonicalPath.startsWith("/data")) {
        // special case for /data
        if (canonicalPath.equals("/data")) {
          List<LocalFile> files = new ArrayList<>();
          for (String subPath : dataDirNames) {
            LocalFile testFile = new LocalFile(file, subPath);
            if (testFile.exists()) {
              files.add(testFile);
            }
          }
          return files.toArray(new LocalFile[files.size()]);
        } else if (canonicalPath.equals("/data/data")) {
          List<LocalFile> files = new ArrayList<>();
          // Each installed package name is probed as a child directory.
          List<ApplicationInfo> packages = AppContextProvider.getDefaultApplication()
              .getPackageManager()
              .getInstalledApplications(0);
          for (ApplicationInfo packageInfo : packages) {
            String pkgName = packageInfo.packageName;
            LocalFile testFile = new LocalFile(file, pkgName);
            if (testFile.exists()) {
              files.add(testFile);
            }
          }
          return files.toArray(new LocalFile[files.size()]);
        } else if (canonicalPath.equals("/data/app")) {
          List<LocalFile> files = new ArrayList<>();
          int[] versions = new int[]{1, 2};
          List<ApplicationInfo> packages = AppContextProvider.getDefaultApplication()
              .getPackageManager()
              .getInstalledApplications(0);
          for (ApplicationInfo packageInfo : packages) {
            String pkgName = packageInfo.packageName;
            // Tries the "-1" and "-2" suffixes. For example, "com.example.app" is probed as
            // "com.example.app-1" and "com.example.app-2".
            for (int version : versions) {
              String child = String.format(Locale.ENGLISH, "%s-%d", pkgName, version);
              LocalFile testFile = new LocalFile(file, child);
              if (testFile.exists()) {
                files.add(testFile);
              }
            }
          }
          return files.toArray(new LocalFile[files.size()]);
        }
        // For a direct child of "/data/app", this returns "base.apk" without checking that it
        // exists. Other "/data" paths fall through to return null.
        if (TextUtils.equals(file.getParent(), "/data/app")) {
          LocalFile baseFile = new LocalFile(file, "base.apk");
          return new LocalFile[]{baseFile};
        }
      } else if (canonicalPath.equals(Environment.getExternalStorageDirectory().getParent())) {
        List<File> files = new ArrayList<>();
        LocalFile rootStorage = new LocalFile(Environment.getExternalStorageDirectory());
        files.add(rootStorage);
        for (int i = 0; i <= 10; i++) {
          LocalFile testFile = new LocalFile(canonicalPath, String.valueOf(i));
          // File.equals compares paths, so in the example above "0" is skipped because it is
          // already listed.
          if (testFile.exists() && !rootStorage.equals(testFile)) {
            files.add(testFile);
          }
        }
        String[] others = new String[]{"obb", "legacy"};
        for (String other : others) {
          LocalFile testFile = new LocalFile(canonicalPath, other);
          if (testFile.exists()) {
            files.add(testFile);
          }
        }
        return files.toArray(new LocalFile[files.size()]);
      }
    } catch (Exception e) {
    }
    return null;
  }
}
