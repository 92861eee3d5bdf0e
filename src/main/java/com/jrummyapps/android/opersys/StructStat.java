/*
 * Copies the thirteen stat fields that lstat reports for a path into an immutable, parcelable
 * value. lstat picks the source by API level. On Lollipop and later it calls
 * android.system.Os.lstat and copies the fields directly. On earlier versions it gets an untyped
 * struct from LibcoreReflection and reads each public field by name through reflection. A failure
 * on either route makes lstat return null. writeToParcel and the Parcel constructor must keep the
 * same field order and types, or unparcelled values land in the wrong fields.
 */
package com.jrummyapps.android.opersys;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.system.Os;

import java.lang.reflect.Field;

public class StructStat implements Parcelable {

    public final long st_dev;
    public final long st_ino;
    public final int st_mode;
    public final long st_nlink;
    public final int st_uid;
    public final int st_gid;
    public final long st_rdev;
    public final long st_size;
    public final long st_atime;
    public final long st_mtime;
    public final long st_ctime;
    public final long st_blksize;
    public final long st_blocks;

    /**
     * Direct copy. It is reachable only through the SDK_INT check in lstat, because
     * android.system.StructStat exists only from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private StructStat(android.system.StructStat stat) {
        st_dev = stat.st_dev;
        st_ino = stat.st_ino;
        st_mode = stat.st_mode;
        st_nlink = stat.st_nlink;
        st_uid = stat.st_uid;
        st_gid = stat.st_gid;
        st_rdev = stat.st_rdev;
        st_size = stat.st_size;
        st_atime = stat.st_atime;
        st_mtime = stat.st_mtime;
        st_ctime = stat.st_ctime;
        st_blksize = stat.st_blksize;
        st_blocks = stat.st_blocks;
    }

    /**
     * Reflective copy for the pre-Lollipop struct. Each field is looked up by name on the struct's
     * runtime class. A missing field or an incompatible type throws a RuntimeException, which
     * lstat catches and turns into null.
     */
    private StructStat(Object struct) {
        Class<?> cls = struct.getClass();
        st_dev = readLongField(cls, "st_dev", struct);
        st_ino = readLongField(cls, "st_ino", struct);
        st_mode = readIntField(cls, "st_mode", struct);
        st_nlink = readLongField(cls, "st_nlink", struct);
        st_uid = readIntField(cls, "st_uid", struct);
        st_gid = readIntField(cls, "st_gid", struct);
        st_rdev = readLongField(cls, "st_rdev", struct);
        st_size = readLongField(cls, "st_size", struct);
        st_atime = readLongField(cls, "st_atime", struct);
        st_mtime = readLongField(cls, "st_mtime", struct);
        st_ctime = readLongField(cls, "st_ctime", struct);
        st_blksize = readLongField(cls, "st_blksize", struct);
        st_blocks = readLongField(cls, "st_blocks", struct);
    }

    /**
     * getField finds only public fields, including inherited ones. getInt accepts an int field or
     * a narrower one and widens it.
     */
    private static int readIntField(Class<?> cls, String fieldName, Object instance) {
        try {
            Field field = cls.getField(fieldName);
            if (!field.isAccessible()) field.setAccessible(true);
            return field.getInt(instance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * getLong also widens an int field to long, so a struct that declares a field as int still
     * reads without error.
     */
    private static long readLongField(Class<?> cls, String fieldName, Object instance) {
        try {
            Field field = cls.getField(fieldName);
            if (!field.isAccessible()) field.setAccessible(true);
            return field.getLong(instance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static StructStat lstat(String path) {
        // The branch decides which constructor runs. An exception inside either branch, such as a
        // missing path, is swallowed and control falls through to the null return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return new StructStat(Os.lstat(path));
            } catch (Exception ignored) {
            }
        } else {
            try {
                Object struct = LibcoreReflection.lstat(path);
                // LibcoreReflection.lstat returns null when reflection fails, so the struct is
                // never passed to the constructor as null.
                if (struct != null) {
                    return new StructStat(struct);
                }
            } catch (Exception ignored) {
                // Reflection or native call failed
            }
        }
        // Reached when the path could not be stat'ed or the platform call could not be made.
        return null;
    }

    @Override
    public String toString() {
        return "StructStat{" +
                "st_atime=" + st_atime +
                ", st_blksize=" + st_blksize +
                ", st_blocks=" + st_blocks +
                ", st_ctime=" + st_ctime +
                ", st_dev=" + st_dev +
                ", st_gid=" + st_gid +
                ", st_ino=" + st_ino +
                ", st_mode=" + st_mode +
                ", st_mtime=" + st_mtime +
                ", st_nlink=" + st_nlink +
                ", st_rdev=" + st_rdev +
                ", st_size=" + st_size +
                ", st_uid=" + st_uid +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and width of these writes define the parcel layout that StructStat(Parcel)
        // reads back.
        dest.writeLong(st_dev);
        dest.writeLong(st_ino);
        dest.writeInt(st_mode);
        dest.writeLong(st_nlink);
        dest.writeInt(st_uid);
        dest.writeInt(st_gid);
        dest.writeLong(st_rdev);
        dest.writeLong(st_size);
        dest.writeLong(st_atime);
        dest.writeLong(st_mtime);
        dest.writeLong(st_ctime);
        dest.writeLong(st_blksize);
        dest.writeLong(st_blocks);
    }

    /**
     * Must read in exactly the same order and with the same types as writeToParcel.
     */
    StructStat(Parcel in) {
        st_dev = in.readLong();
        st_ino = in.readLong();
        st_mode = in.readInt();
        st_nlink = in.readLong();
        st_uid = in.readInt();
        st_gid = in.readInt();
        st_rdev = in.readLong();
        st_size = in.readLong();
        st_atime = in.readLong();
        st_mtime = in.readLong();
        st_ctime = in.readLong();
        st_blksize = in.readLong();
        st_blocks = in.readLong();
    }

    public static final Parcelable.Creator<StructStat> CREATOR = new Parcelable.Creator<StructStat>() {
        @Override
        public StructStat createFromParcel(Parcel source) {
            return new StructStat(source);
        }

        @Override
        public StructStat[] newArray(int size) {
            return new StructStat[size];
        }
    };
}
