/*
 * Represents a java.io.File that can carry a cached LsEntry from a root listing. When that entry
 * is present, it answers exists, isDirectory, length, lastModified and getCanonicalPath instead of
 * the disk. listFiles picks one of three sources: an LsCommand listing when root access is
 * required, a normal directory read when readable, or SystemFiles' guessed children otherwise.
 * list and the filtered variants all build on listFiles. The absolute path and name are cached at
 * construction and parceled with the entry and extras.
 */
package com.jrummyapps.android.files;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jrummyapps.android.roottools.commands.LsCommand;
import com.jrummyapps.android.roottools.commands.LsEntry;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFile extends File implements Parcelable {

  public static final Parcelable.Creator<LocalFile> CREATOR = new Parcelable.Creator<LocalFile>() {
    @Override
    public LocalFile createFromParcel(Parcel source) {
      return new LocalFile(source);
    }

    @Override
    public LocalFile[] newArray(int size) {
      return new LocalFile[size];
    }
  };

  /**
   * Calls getCanonicalFile repeatedly until the path stops changing. For example, an entry whose
   * link target is "/sdcard" becomes a plain "/sdcard" file. That file is then resolved through
   * File.getCanonicalPath until a fixed point is reached.
   */
  public static LocalFile resolveCanonical(@NonNull LocalFile file) {
    LocalFile newFile = file.getCanonicalFile();
    if (TextUtils.equals(file.absolutePath, newFile.absolutePath)) {
      return newFile;
    } else {
      return resolveCanonical(newFile);
    }
  }

  private final Object lock = new Object();
  /**
   * Cached once from File at construction. Every constructor sets both fields.
   */
  public final String absolutePath;
  public final String fileName;
  /**
   * Set only by the LsEntry and Parcel constructors. Files derived through getAbsoluteFile,
   * getCanonicalFile or getParentFile do not carry it.
   */
  private LsEntry lsEntry;
  private Bundle extras;

  public LocalFile(String path) {
    super(path);
    absolutePath = getAbsolutePath();
    fileName = getName();
  }

  public LocalFile(String dirPath, String fileName) {
    super(dirPath, fileName);
    absolutePath = getAbsolutePath();
    this.fileName = getName();
  }

  public LocalFile(File parent, String child) {
    super(parent, child);
    absolutePath = getAbsolutePath();
    this.fileName = getName();
  }

  /**
   * Only the absolute path is copied, so a relative File becomes absolute.
   */
  public LocalFile(File file) {
    super(file.getAbsolutePath());
    absolutePath = getAbsolutePath();
    this.fileName = getName();
  }

  /**
   * Attaching the entry makes exists() return true without touching the disk.
   */
  public LocalFile(LsEntry entry) {
    this(entry.path);
    this.lsEntry = entry;
  }

  @Override
  public boolean exists() {
    // Reports true for any file built from an entry, even where a direct check would fail for lack
    // of access.
    return lsEntry != null || super.exists();
  }

  @Override
  @NonNull
  public LocalFile getAbsoluteFile() {
    return new LocalFile(super.getAbsoluteFile());
  }

  @Override
  @NonNull
  public String getCanonicalPath() {
    // Reads the field once into a local, so both the check and the use see the same value.
    LsEntry entry = lsEntry;
    if (entry != null) {
      String owner = entry.linkTarget;
      // A non-null link target is returned unchanged. Otherwise File's resolution is used, and on
      // IOException the absolute path is returned, so this method never throws.
      if (owner != null) {
        return owner;
      }
    }
    try {
      return super.getCanonicalPath();
    } catch (IOException ignored) {
    }
    return absolutePath;
  }

  @Override
  @NonNull
  public LocalFile getCanonicalFile() {
    String path = getCanonicalPath();
    return new LocalFile(path);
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
  public boolean isDirectory() {
    LsEntry entry = lsEntry;
    if (entry != null) {
      return entry.directory;
    }
    return super.isDirectory();
  }

  @Override
  public LocalFile[] listFiles() {
    // With root access, each entry is wrapped with its LsEntry, which carries its metadata. An
    // empty result returns null, so an empty directory looks the same as a failed listing.
    if (LsCommand.requiresRootAccess(this)) {
      List<LsEntry> files = LsCommand.listFiles(true, absolutePath + File.separator);
      if (files.isEmpty()) {
        return null;
      }
      int size = files.size();
      LocalFile[] dirs = new LocalFile[size];
      for (int i = 0; i < size; i++) {
        LsEntry file = files.get(i);
        dirs[i] = new LocalFile(file);
      }
      return dirs;
    } else if (canRead()) {
      String[] names = super.list();
      if (names == null) {
        return null;
      }
      LocalFile[] files = new LocalFile[names.length];
      for (int i = 0; i < files.length; i++) {
        files[i] = new LocalFile(this, names[i]);
      }
      return files;
    } else {
      // When the directory is neither readable nor root-listed, children are guessed by
      // SystemFiles. The result can be null.
      return SystemFiles.listKnownChildren(this);
    }
  }

  @Override
  public LocalFile[] listFiles(FileFilter filter) {
    LocalFile[] files = listFiles();
    if (files == null) {
      return null;
    }
    ArrayList<LocalFile> filteredFiles = new ArrayList<>();
    for (LocalFile file : files) {
      // A null filter keeps every file. A null listing is passed through as null rather than an
      // empty array.
      if (filter == null || filter.accept(file)) {
        filteredFiles.add(file);
      }
    }
    return filteredFiles.toArray(new LocalFile[filteredFiles.size()]);
  }

  @Override
  public LocalFile[] listFiles(FilenameFilter filter) {
    LocalFile[] files = listFiles();
    if (files == null) {
      return null;
    }
    ArrayList<LocalFile> filteredFiles = new ArrayList<>();
    for (LocalFile file : files) {
      // The filter receives this directory and each child's cached name.
      if (filter == null || filter.accept(this, file.fileName)) {
        filteredFiles.add(file);
      }
    }
    return filteredFiles.toArray(new LocalFile[filteredFiles.size()]);
  }

  @Override
  public long lastModified() {
    LsEntry entry = lsEntry;
    if (entry != null) {
      return entry.lastModified;
    }
    return super.lastModified();
  }

  @Override
  public long length() {
    LsEntry entry = lsEntry;
    if (entry != null) {
      return entry.size;
    }
    return super.length();
  }

  @Override
  public String[] list(FilenameFilter filter) {
    // Uses the overridden list(), so names come from the same three listFiles sources.
    String[] fileNames = list();

    if (fileNames == null || filter == null) {
      return fileNames;
    }

    List<String> acceptedFiles = new ArrayList<>();
    for (int i = 0; i < fileNames.length; i++) {
      if (filter.accept(this, fileNames[i])) {
        acceptedFiles.add(fileNames[i]);
      }
    }

    return acceptedFiles.toArray(new String[acceptedFiles.size()]);
  }

  @Override
  public String[] list() {
    LocalFile[] files = listFiles();
    if (files == null) {
      return null;
    }
    String[] names = new String[files.length];
    for (int i = 0, l = files.length; i < l; i++) {
      names[i] = files[i].fileName;
    }
    return names;
  }

  @Override
  public String toString() {
    return absolutePath;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads these three values in this same order and rebuilds fileName
    // from the path.
    dest.writeString(this.absolutePath);
    dest.writeParcelable(this.lsEntry, flags);
    dest.writeBundle(this.extras);
  }

  protected LocalFile(Parcel in) {
    this(in.readString());
    this.lsEntry = in.readParcelable(LsEntry.class.getClassLoader());
    this.extras = in.readBundle(getClass().getClassLoader());
  }
}
