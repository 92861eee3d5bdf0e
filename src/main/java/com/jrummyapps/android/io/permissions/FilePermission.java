/*
 * Describes one file's permissions as read by lstat, and converts between the numeric st_mode,
 * symbolic strings such as -rwxr-xr-x, and octal strings. fromPath is the usual entry point: it
 * takes a StructStat from StructStat.lstat, renders its mode through modeToSymbolic and
 * modeToOctal, and stores every derived form in final fields alongside inode, uid and gid.
 * symbolicToOctal goes the other way: it splits a 9- or 10-character string into three rwx triples
 * for parseRwx and takes a leading special-bits digit from parseSpecialBits. getAccessClass picks
 * which triple applies to the running process, and the Parcelable members let instances pass
 * between Android components.
 */
package com.jrummyapps.android.io.permissions;

import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import app.core.android.context.AppContext;

import com.jrummyapps.android.os.StructStat;

import java.io.IOException;
import java.util.Locale;

/**
 * A class representing a file's OS permissions
 */
public class FilePermission implements Parcelable {

  /** The path to the file */
  public final String path;

  /** The structure containing the file permission information */
  public final StructStat stat;

  /** The type of file */
  public final char fileType;

  /** The permissions as a symbolic string, e.g. -rwxrwxrwx */
  public final String symbolicMode;

  /** The octal permissions string parsed as a decimal number */
  public final int octalMode;

  /** The file permissions represented as an octal string */
  public final String octalString;

  /** The permissions as a symbolic string without the file type, e.g. rwxrwxrwx */
  public final String permissions;

  /** The file's inode */
  public final long inode;

  /** The file's UID */
  public final int uid;

  /** The file's GID */
  public final int gid;

  /**
   * Android's Parcelable contract expects this public static CREATOR. It rebuilds instances
   * through the Parcel constructor below, so it only works while that constructor reads fields in
   * the order writeToParcel writes them.
   */
  public static final Parcelable.Creator<FilePermission> CREATOR = new Parcelable
      .Creator<FilePermission>() {
    public FilePermission createFromParcel(Parcel source) {
      return new FilePermission(source);
    }

    public FilePermission[] newArray(int size) {
      return new FilePermission[size];
    }
  };

  /**
   * Stores the values as given, without checking that they agree with each other or with stat;
   * fromPath is what derives them consistently from one st_mode.
   */
  public FilePermission(String path, StructStat stat, char fileType,
      String symbolicMode, int octalMode, String octalString, String permissions,
      long inode, int uid, int gid) {
    this.path = path;
    this.stat = stat;
    this.fileType = fileType;
    this.symbolicMode = symbolicMode;
    this.octalMode = octalMode;
    this.octalString = octalString;
    this.permissions = permissions;
    this.inode = inode;
    this.uid = uid;
    this.gid = gid;
  }

  /**
   * Converts a symbolic permissions string to an octal permissions integer
   *
   * @param symbolicMode the symbolic mode to convert, can be in the form:
   * <ul>
   * <li>-rwxrwxrwx
   * <li>rwxrwxrwx
   * </ul>
   * <p/>
   * @return the octal permissions.
   * @throws IllegalArgumentException in case of errors
   */
  public static String symbolicToOctal(String symbolicMode) {
    // The pattern only limits which characters appear, not where they appear; parseRwx later
    // rejects file-type letters such as d or l inside a triple.
    String specialPermChars = "[rwxSTstdcb\\-lp?]+";

    if (!symbolicMode.matches(specialPermChars)) {
      throw new IllegalArgumentException("Invalid characters in string " + symbolicMode);
    }

    String modeString;
    int length = symbolicMode.length();

    // A 10-character string is taken to carry a file-type character first, which is dropped
    // without being inspected.
    if (length == 10) {
      modeString = symbolicMode.substring(1);
    } else if (length == 9) {
      modeString = symbolicMode;
    } else {
      throw new IllegalArgumentException(
          "Invalid length. Expected 9 or 10, got " + length + " '" + symbolicMode + "'");
    }

    // The special digit is always emitted, so the result has four digits even when no setuid,
    // setgid or sticky bit is set: "rwxr-xr-x" gives "0755", whereas modeToOctal gives "755".
    int special = parseSpecialBits(modeString);

    int user = parseRwx(modeString.substring(0, 3));
    int group = parseRwx(modeString.substring(3, 6));
    int other = parseRwx(modeString.substring(6, 9));

    // Worked example: "-rwsr-xr-x" strips to "rwsr-xr-x". The s at index 2 gives special 4, "rws"
    // gives 4+2+1=7 and each "r-x" gives 5, so the result is "4755".
    return String.format(Locale.ENGLISH, "%d%d%d%d", special, user, group, other);
  }

  /**
   * Get the {@link FilePermission} for the given file path
   * @param path the path to a file
   * @return the FilePermission
   * @throws IOException if lstat fails or the mode can't be parsed
   */
  @SuppressWarnings("OctalInteger")
  public static FilePermission fromPath(String path) throws IOException {
    // Get the permission info for the file
    StructStat stat = StructStat.lstat(path);
    // StructStat.lstat returns null instead of throwing when the underlying lstat call fails, so
    // that failure is turned into an IOException here. Because this is lstat, a symbolic link is
    // described itself rather than its target.
    if (stat == null) {
      throw new IOException("lstat failed for '" + path + "'");
    }

    String symbolicMode = modeToSymbolic(stat.mode);
    if (symbolicMode == null || symbolicMode.length() != 10) {
      throw new IOException("Failed parsing st_mode. Expected 10 characters.");
    }

    // The first character is the file type, so permissions keeps only the nine rwx characters,
    // e.g. "rwxr-xr-x" from "-rwxr-xr-x".
    String permissions = symbolicMode.substring(1);
    String octalString = modeToOctal(stat.mode);
    // modeToOctal yields octal digits, which are parsed here as a decimal number: "755" becomes
    // the int 755, not 493, and "4755" becomes 4755.
    int octalMode = Integer.parseInt(octalString);
    char type = symbolicMode.charAt(0);
    return new FilePermission(path, stat, type, symbolicMode, octalMode, octalString, permissions,
        stat.ino, stat.uid, stat.gid);
  }

  /**
   * Get the access class of the current process for the given permissions
   * @param perms the {@link FilePermission} to check
   * @return 'u' for owner, 'g' for group or 'a' for others
   */
  public static char getAccessClass(FilePermission perms) {
    // Root (uid 0) is always treated as the owner class.
    int myUid = Process.myUid();
    if ((myUid == perms.uid) || (myUid == 0)) {
      return 'u';
    }
    // This compares the process uid with the file's gid; a miss falls through to the package's
    // group IDs below.
    if (myUid == perms.gid) {
      return 'g';
    }

    // getPackageGids needs the app's own package name; if the package manager cannot find it, the
    // checked exception is rethrown as an unchecked one.
    PackageManager pm = AppContext.getContext().getPackageManager();
    try {
      int[] myGroups = pm.getPackageGids(AppContext.getContext().getPackageName());
      char group = 'a';
      if (myGroups == null) {
        return group;
      }
      // A group match records 'g'. Group membership never grants owner access.
      for (int gid : myGroups) {
        if (gid == perms.gid) {
          group = 'g';
        }
      }
      return group;
    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns 0 to 7 for a three-character triple: r in the first position adds 4, w in the second
   * adds 2, and x, s or t in the third adds 1, so "r-x" gives 5. Strings of any other length or
   * with other characters throw IllegalArgumentException.
   */
  private static int parseRwx(String rwx) {
    String rwxPermChars = "[rwxSTst\\-]+";
    if (!rwx.matches(rwxPermChars)) {
      throw new IllegalArgumentException("Invalid characters in string " + rwx);
    }

    int length = rwx.length();
    if (length != 3) {
      throw new IllegalArgumentException(
          "Invalid length. Expected 3, got " + length + " '" + rwx + "'");
    }
    rwx = rwx.toLowerCase(Locale.ENGLISH);
    int bits = 0;
    if (rwx.charAt(0) == 'r')
      bits += 4;
    if (rwx.charAt(1) == 'w')
      bits += 2;
    if (rwx.charAt(2) == 'x' || rwx.charAt(2) == 's' || rwx.charAt(2) == 't')
      bits += 1;
    return bits;
  }

  /**
   * Reads only positions 2, 5 and 8 of a nine-character string: s in the user or group execute
   * slot adds 4 or 2, and t in the other slot adds 1, so "rwsr-sr-t" gives 7. symbolicToOctal
   * always passes exactly nine characters.
   */
  private static int parseSpecialBits(String special) {
    String specialPermChars = "[rwxSTstdcb\\-lp?]+";
    if (!special.matches(specialPermChars)) {
      throw new IllegalArgumentException("Invalid characters in string " + special);
    }

    int length = special.length();
    if (length == 10) {
      special = special.substring(1);
    }

    if (length != 9) {
      throw new IllegalArgumentException(
          "Invalid length. Expected 9 or 10, got " + length + " '" + special + "'");
    }

    special = special.toLowerCase(Locale.ENGLISH);
    int bits = 0;
    if (special.charAt(2) == 's')
      bits += 4;
    if (special.charAt(5) == 's')
      bits += 2;
    if (special.charAt(8) == 't')
      bits += 1;
    return bits;
  }

  /**
   * Converts a {@link StructStat#mode} to an octal permissions string.
   *
   * @return An octal string. E.g. '755'
   */
  @SuppressWarnings("OctalInteger")
  public static String modeToOctal(int mode) {
    // Copies only the twelve permission bits (setuid, setgid, sticky and the nine rwx bits) and
    // discards the file-type bits, so a regular file with mode 0100755 yields "755" and 0104755
    // yields "4755". Integer.toOctalString drops leading zeros, so 0044 gives "44" and a mode with
    // none of these bits gives "0".
    int octal = 0;

    if ((mode & 0400) != 0)
      octal += 0400;
    if ((mode & 0200) != 0)
      octal += 0200;

    // setuid and user execute bits
    switch (mode & 04100) {
      case 04000:
        octal += 04000;
        break;
      case 0100:
        octal += 0100;
        break;
      case 04100:
        octal += 04100;
        break;
      default:
        break;
    }

    if ((mode & 040) != 0)
      octal += 040;
    if ((mode & 020) != 0)
      octal += 020;

    // setgid and group execute bits
    switch (mode & 02010) {
      case 02000:
        octal += 02000;
        break;
      case 010:
        octal += 010;
        break;
      case 02010:
        octal += 02010;
      default:
        break;
    }

    if ((mode & 04) != 0)
      octal += 04;
    if ((mode & 02) != 0)
      octal += 02;

    // sticky and other execute bits
    switch (mode & 01001) {
      case 01000:
        octal += 01000;
        break;
      case 01:
        octal += 01;
        break;
      case 01001:
        octal += 01001;
        break;
      default:
        break;
    }

    return Integer.toOctalString(octal);
  }

  /**
   * Converts a {@link StructStat#mode} to a symbolic permissions String.
   *
   * @return A symbolic string. E.g. "-rwxr-xrwx"
   */
  @SuppressWarnings("OctalInteger")
  public static String modeToSymbolic(int mode) {
    String permissions = "";

    // file type bits
    switch (mode & 0170000) {
      case 0140000:
        permissions += 's';
        break;
      case 0120000:
        permissions += 'l';
        break;
      case 0100000:
        permissions += '-';
        break;
      case 060000:
        permissions += 'b';
        break;
      case 040000:
        permissions += 'd';
        break;
      case 020000:
        permissions += 'c';
        break;
      case 010000:
        permissions += 'p';
        break;
      case 0160000:
        permissions += 'w';
        break;
      default:
        permissions += '?';
        break;
    }

    permissions += (mode & 0400) != 0 ? 'r' : '-';
    permissions += (mode & 0200) != 0 ? 'w' : '-';

    // The special bit shows as s when execute is also set and as S when it is not; t and T play
    // the same role for the sticky bit below. Each switch covers all four bit combinations, so the
    // result is always ten characters, e.g. 0104755 renders as "-rwsr-xr-x".
    switch (mode & 04100) {
      case 0:
        permissions += '-';
        break;
      case 04000:
        permissions += 'S';
        break;
      case 0100:
        permissions += 'x';
        break;
      case 04100:
        permissions += 's';
        break;
      default:
        break;
    }

    permissions += (mode & 040) != 0 ? 'r' : '-';
    permissions += (mode & 020) != 0 ? 'w' : '-';

    switch (mode & 02010) {
      case 0:
        permissions += '-';
        break;
      case 010:
        permissions += 'x';
        break;
      case 02000:
        permissions += 'S';
        break;
      case 02010:
        permissions += 's';
        break;
      default:
        break;
    }

    permissions += (mode & 04) != 0 ? 'r' : '-';
    permissions += (mode & 02) != 0 ? 'w' : '-';

    switch (mode & 01001) {
      case 0:
        permissions += '-';
        break;
      case 01:
        permissions += 'x';
        break;
      case 01000:
        permissions += 'T';
        break;
      case 01001:
        permissions += 't';
        break;
      default:
        break;
    }

    return permissions;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    // The exact class check means an instance of a subclass never equals a FilePermission, which
    // keeps equals symmetric.
    if (o == null || FilePermission.class != o.getClass()) {
      return false;
    }

    FilePermission that = (FilePermission) o;

    if (fileType != that.fileType) {
      return false;
    }
    if (octalMode != that.octalMode) {
      return false;
    }
    if (inode != that.inode) {
      return false;
    }
    if (uid != that.uid) {
      return false;
    }
    if (gid != that.gid) {
      return false;
    }
    if (path != null ? !path.equals(that.path) : that.path != null) {
      return false;
    }
    if (stat != null ? !stat.equals(that.stat) : that.stat != null) {
      return false;
    }
    if (symbolicMode != null ? !symbolicMode.equals(that.symbolicMode) : that.symbolicMode != null) {
      return false;
    }
    if (octalString != null ? !octalString.equals(that.octalString) : that.octalString != null) {
      return false;
    }
    return permissions != null ? permissions.equals(that.permissions) : that.permissions == null;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal objects get equal hashes; the inode
    // long is folded by XOR-ing its high and low 32 bits.
    int result = path != null ? path.hashCode() : 0;
    result = 31 * result + (stat != null ? stat.hashCode() : 0);
    result = 31 * result + (int) fileType;
    result = 31 * result + (symbolicMode != null ? symbolicMode.hashCode() : 0);
    result = 31 * result + octalMode;
    result = 31 * result + (octalString != null ? octalString.hashCode() : 0);
    result = 31 * result + (permissions != null ? permissions.hashCode() : 0);
    result = 31 * result + (int) (inode ^ (inode >>> 32));
    result = 31 * result + uid;
    result = 31 * result + gid;
    return result;
  }

  @Override
  public String toString() {
    // Returns the octal form, e.g. "755" for a regular file read by fromPath.
    return octalString;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor must read fields in exactly this order, so a new field has to be
    // added at the same position in both methods.
    dest.writeParcelable(this.stat, 0);
    dest.writeString(this.symbolicMode);
    dest.writeString(this.path);
    dest.writeString(this.permissions);
    dest.writeString(this.octalString);
    // The char is written as a one-character string and recovered with charAt(0) when read back.
    dest.writeString(this.fileType + "");
    dest.writeInt(this.uid);
    dest.writeInt(this.gid);
    dest.writeLong(this.inode);
    dest.writeInt(this.octalMode);
  }

  /**
   * Reached through CREATOR; stat is read back with StructStat's class loader so that its own
   * CREATOR can be found.
   */
  protected FilePermission(Parcel in) {
    this.stat = in.readParcelable(StructStat.class.getClassLoader());
    this.symbolicMode = in.readString();
    this.path = in.readString();
    this.permissions = in.readString();
    this.octalString = in.readString();
    this.fileType = in.readString().charAt(0);
    this.uid = in.readInt();
    this.gid = in.readInt();
    this.inode = in.readLong();
    this.octalMode = in.readInt();
  }
}
