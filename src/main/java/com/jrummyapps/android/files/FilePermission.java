/*
 * Captures a file's path, mode, size and owner IDs as an immutable Parcelable snapshot. fromPath
 * reads raw stat data and turns st_mode into two strings: a symbolic one in the "-rwxr-xr-x" style
 * and an octal one such as "755". The file type character is taken from the first symbolic
 * character. Parceling writes the fields in a fixed order, and the Parcel constructor reads them
 * back in that same order.
 */
package com.jrummyapps.android.files;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.jrummyapps.android.opersys.StructStat;

import java.io.IOException;

public class FilePermission implements Parcelable {

  /**
   * Both methods delegate to the protected Parcel constructor, which reads the fields in the same
   * order writeToParcel writes them.
   */
  public static final Parcelable.Creator<FilePermission> CREATOR = new Parcelable.Creator<FilePermission>() {
    @Override
    public FilePermission createFromParcel(Parcel source) {
      return new FilePermission(source);
    }

    @Override
    public FilePermission[] newArray(int size) {
      return new FilePermission[size];
    }
  };

  /**
   * The full file path.
   *
   * Example: "/path/to/file.jpg"
   */
  public final String path;

  /**
   * The symbolic file mode.
   *
   * Example: "-rwxrwxrwx"
   */
  public final String symbolicMode;

  /**
   * The octal file mode.
   *
   * Example: "777"
   */
  public final String octalMode;

  /**
   * The file type, the first character of the symbolic mode.
   *
   * Example: '-'
   */
  public final char fileType;

  /**
   * File size in bytes.
   */
  public final long size;

  /**
   * User ID.
   */
  public final int uid;

  /**
   * Group ID.
   */
  public final int gid;

  /**
   * Stores the values exactly as given, with no cross-checks. fromPath is the route that derives
   * all of them from a single stat result.
   */
  public FilePermission(String path,
                        String symbolicMode,
                        String octalMode,
                        char fileType,
                        long size,
                        int uid,
                        int gid) {
    this.path = path;
    this.symbolicMode = symbolicMode;
    this.octalMode = octalMode;
    this.fileType = fileType;
    this.size = size;
    this.uid = uid;
    this.gid = gid;
  }

  /**
   * Gets a {@link FilePermission} for the given path.
   *
   * @param path The full file path to get.
   * @return The {@link FilePermission} for the given path.
   */
  public static FilePermission fromPath(@NonNull String path) throws IOException {
    StructStat st = StructStat.lstat(path);

    // A null stat result becomes an IOException, so callers get either a complete object or an
    // exception.
    if (st == null) {
      throw new IOException("lstat failed for '" + path + "'");
    }

    String symbolicMode = symbolicMode(st.st_mode);
    // This guards charAt(0) below. symbolicMode produces one type character plus three triads of
    // three characters.
    if (symbolicMode == null || symbolicMode.length() != 10) {
      throw new IOException("Failed parsing st_mode. Expected 10 characters.");
    }

    String octalMode = octalMode(st.st_mode);
    char fileType = symbolicMode.charAt(0);
    return new FilePermission(path, symbolicMode, octalMode, fileType, st.st_size, st.st_uid, st.st_gid);
  }

  /**
   * Keeps only the permission and special bits, which drops the file type bits, and formats them
   * in octal. For example, 0100755 gives 0755 and then "755". 0104755 (setuid) gives "4755", and
   * 0102755 (setgid) gives "2755".
   */
  public static String octalMode(int mode) {
    int result = 0;

    // owner (read, write, execute and setuid bits)
    result += (mode & 0400) != 0 ? 0400 : 0;
    result += (mode & 0200) != 0 ? 0200 : 0;
    // Every combination of the two masked bits is covered, so this adds exactly mode & 04100. The
    // group and others switches below follow the same pattern.
    switch (mode & (04000 | 0100)) {
      case 0:
        result += 0; break;
      case 0100:
        result += 0100; break;
      case 04000:
        result += 04000; break;
      case 04000 | 0100:
        result += 04100; break;
    }

    // group (read, write, execute and setgid bits)
    result += (mode & 040) != 0 ? 040 : 0;
    result += (mode & 020) != 0 ? 020 : 0;
    switch (mode & (02000 | 010)) {
      case 0:
        result += 0; break;
      case 010:
        result += 010; break;
      case 02000:
        result += 02000; break;
      case 02000 | 010:
        result += 02010; break;
    }

    // others (read, write, execute and sticky bits)
    result += (mode & 04) != 0 ? 04 : 0;
    result += (mode & 02) != 0 ? 02 : 0;
    switch (mode & (01000 | 01)) {
      case 0:
        result += 0; break;
      case 01:
        result += 01; break;
      case 01000:
        result += 01000; break;
      case 01000 | 01:
        result += 01001; break;
    }

    // Leading zeros are dropped, so 0644 becomes "644", 0007 becomes "7" and zero becomes "0". The
    // output therefore has one to four digits.
    return Integer.toOctalString(result);
  }

  /**
   * Builds the ten-character form. For example, 0100644 gives "-rw-r--r--" and 0040755 gives
   * "drwxr-xr-x".
   */
  public static String symbolicMode(int mode) {

    String result = "";

    // File Type
    switch (mode & 0170000) {
      case 0140000:
        result += 's'; break;
      case 0120000:
        result += 'l'; break;
      case 0100000:
        result += '-'; break;
      case 060000:
        result += 'b'; break;
      case 040000:
        result += 'd'; break;
      case 020000:
        result += 'c'; break;
      case 010000:
        result += 'p'; break;
      case 0xe000:
        result += 'w'; break;
      default:
        result += '?'; break;
    }

    // owner
    result += (mode & 0400) != 0 ? 'r' : '-';
    result += (mode & 0200) != 0 ? 'w' : '-';
    // 'x' means execute only, 'S' means setuid without execute, and 's' means both. For example,
    // 0104755 yields "-rwsr-xr-x".
    switch (mode & (04000 | 0100)) {
      case 0:
        result += '-'; break;
      case 0100:
        result += 'x'; break;
      case 04000:
        result += 'S'; break;
      case 04000 | 0100:
        result += 's'; break;
    }

    // group
    result += (mode & 040) != 0 ? 'r' : '-';
    result += (mode & 020) != 0 ? 'w' : '-';
    switch (mode & (02000 | 010)) {
      case 0:
        result += '-'; break;
      case 010:
        result += 'x'; break;
      case 02000:
        result += 'S'; break;
      case 02000 | 010:
        result += 's'; break;
    }

    // others
    result += (mode & 04) != 0 ? 'r' : '-';
    result += (mode & 02) != 0 ? 'w' : '-';
    // The sticky bit is shown as 't' with execute and 'T' without it. For example, 041777 yields
    // "drwxrwxrwt".
    switch (mode & (01000 | 01)) {
      case 0:
        result += '-'; break;
      case 01:
        result += 'x'; break;
      case 01000:
        result += 'T'; break;
      case 01000 | 01:
        result += 't'; break;
    }

    return result;
  }

  @Override
  public String toString() {
    // Returns the octal form, such as "755", not the path.
    return octalMode;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(path);
    dest.writeString(symbolicMode);
    dest.writeString(octalMode);
    // The char is widened to an int here and cast back to char when the Parcel constructor reads
    // it.
    dest.writeInt(fileType);
    dest.writeLong(size);
    dest.writeInt(uid);
    dest.writeInt(gid);
  }

  /**
   * The reads must stay in the exact order used by writeToParcel. Any mismatch shifts every later
   * field.
   */
  protected FilePermission(Parcel in) {
    path = in.readString();
    symbolicMode = in.readString();
    octalMode = in.readString();
    fileType = (char) in.readInt();
    size = in.readLong();
    uid = in.readInt();
    gid = in.readInt();
  }
}
