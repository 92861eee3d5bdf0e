package com.jrummyapps.android.os;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.system.Os;

import java.lang.reflect.Field;

/**
 * Compatibility shim for {@code struct stat}.
 *
 * Corresponds to the C {@code struct stat} type.
 */
public class StructStat implements Parcelable {

  /** Device ID of device containing file. Corresponds to POSIX {@code st_dev}. */
  public final long dev;

  /** File serial number. Corresponds to POSIX {@code st_ino}. */
  public final long ino;

  /** Mode of file. Corresponds to POSIX {@code st_mode}. */
  public final int mode;

  /** Number of hard links. Corresponds to POSIX {@code st_nlink}. */
  public final long nlink;

  /** User ID. Corresponds to POSIX {@code st_uid}. */
  public final int uid;

  /** Group ID. Corresponds to POSIX {@code st_gid}. */
  public final int gid;

  /** Device ID if device. Corresponds to POSIX {@code st_rdev}. */
  public final long rdev;

  /** Size of file, in bytes. Corresponds to POSIX {@code st_size}. */
  public final long size;

  /** Time of last access. Corresponds to POSIX {@code st_atime}. */
  public final long atime;

  /** Time of last modification. Corresponds to POSIX {@code st_mtime}. */
  public final long mtime;

  /** Time of last status change. Corresponds to POSIX {@code st_ctime}. */
  public final long ctime;

  /** Blocksize for filesystem I/O. Corresponds to POSIX {@code st_blksize}. */
  public final long blksize;

  /** Number of 512B blocks allocated. Corresponds to POSIX {@code st_blocks}. */
  public final long blocks;

  public static final Creator<StructStat> CREATOR = new Creator<StructStat>() {
    public StructStat createFromParcel(Parcel source) {
      return new StructStat(source);
    }

    public StructStat[] newArray(int size) {
      return new StructStat[size];
    }
  };

  /** Reads the fields of a stat object through reflection, used below API 21 */
  protected StructStat(Object lstat) {
    // Every st_ field must be readable on the given object. A missing field throws a
    // RuntimeException wrapping the reflection error.
    Class<?> klass = lstat.getClass();
    dev = getLongField(klass, "st_dev", lstat);
    ino = getLongField(klass, "st_ino", lstat);
    mode = getIntField(klass, "st_mode", lstat);
    nlink = getLongField(klass, "st_nlink", lstat);
    uid = getIntField(klass, "st_uid", lstat);
    gid = getIntField(klass, "st_gid", lstat);
    rdev = getLongField(klass, "st_rdev", lstat);
    size = getLongField(klass, "st_size", lstat);
    atime = getLongField(klass, "st_atime", lstat);
    mtime = getLongField(klass, "st_mtime", lstat);
    ctime = getLongField(klass, "st_ctime", lstat);
    blksize = getLongField(klass, "st_blksize", lstat);
    blocks = getLongField(klass, "st_blocks", lstat);
  }

  /**
   * Used on API 21 and above
   * @param lstat the lstat structure of the file
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  protected StructStat(android.system.StructStat lstat) {
    dev = lstat.st_dev;
    ino = lstat.st_ino;
    mode = lstat.st_mode;
    nlink = lstat.st_nlink;
    uid = lstat.st_uid;
    gid = lstat.st_gid;
    rdev = lstat.st_rdev;
    size = lstat.st_size;
    atime = lstat.st_atime;
    mtime = lstat.st_mtime;
    ctime = lstat.st_ctime;
    blksize = lstat.st_blksize;
    blocks = lstat.st_blocks;
  }

  private static int getIntField(Class<?> klass, String name, Object object) {
    try {
      Field field = klass.getField(name);
      if (!field.isAccessible()) {
        field.setAccessible(true);
      }
      return field.getInt(object);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Field.getLong also widens int, short, byte and char fields, so this works whether the platform
   * declares a field as int or long.
   */
  private static long getLongField(Class<?> klass, String name, Object object) {
    try {
      Field field = klass.getField(name);
      if (!field.isAccessible()) {
        field.setAccessible(true);
      }
      return field.getLong(object);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Get the lstat structure of a file
   * @param path the file path
   * @return the lstat structure or null if it fails
   */
  public static StructStat lstat(String path) {
    // android.system.Os exists only from API 21, so the newer constructor is reached only behind
    // this check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        android.system.StructStat lstat = Os.lstat(path);
        return new StructStat(lstat);
      } catch (Exception e) {
        return null;
      }
    }

    try {
      // A null result or any exception from the legacy call also ends in null.
      Object lstat = LegacyOs.lstat(path);
      if (lstat != null) {
        return new StructStat(lstat);
      }
    } catch (Exception ignored) {
    }

    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the Parcel constructor below. Each int or long field must use the
    // matching read and write call, or every later field is misread.
    dest.writeLong(this.dev);
    dest.writeLong(this.ino);
    dest.writeInt(this.mode);
    dest.writeLong(this.nlink);
    dest.writeInt(this.uid);
    dest.writeInt(this.gid);
    dest.writeLong(this.rdev);
    dest.writeLong(this.size);
    dest.writeLong(this.atime);
    dest.writeLong(this.mtime);
    dest.writeLong(this.ctime);
    dest.writeLong(this.blksize);
    dest.writeLong(this.blocks);
  }

  protected StructStat(Parcel in) {
    this.dev = in.readLong();
    this.ino = in.readLong();
    this.mode = in.readInt();
    this.nlink = in.readLong();
    this.uid = in.readInt();
    this.gid = in.readInt();
    this.rdev = in.readLong();
    this.size = in.readLong();
    this.atime = in.readLong();
    this.mtime = in.readLong();
    this.ctime = in.readLong();
    this.blksize = in.readLong();
    this.blocks = in.readLong();
  }
}
