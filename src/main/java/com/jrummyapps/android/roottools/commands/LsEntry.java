/*
 * Holds one parsed ls -l line as an immutable record, assembled through LsEntryBuilder, whose
 * setters return the builder for chaining. build copies every builder field into a new entry, so
 * later setter calls on the same builder don't change entries already built. Fields that are never
 * set keep Java defaults: null strings, zero numbers, false flags and the '\0' type. Entries
 * parcel their fields in a fixed order, with the type char sent as an int, and toString returns
 * the raw line.
 */
package com.jrummyapps.android.roottools.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class LsEntry implements Parcelable {

    /**
     * The raw line from which this entry was parsed.
     */
    public final String rawLine;

    /**
     * A 10 character string containing file or directory permissions.
     * <p>
     * For example, {@code -rw-rw-rw-} indicates a file and {@code drw-rw----} indicates a directory.
     */
    public final String permissions;

    /**
     * The file/directory name.
     */
    public final String name;

    /**
     * The full path: the listed folder joined with the name.
     */
    public final String path;

    /**
     * Owner column as printed by ls. With the n flag this is a numeric id held as text.
     */
    public final String owner;

    /**
     * Group column as printed by ls. With the n flag this is a numeric id held as text.
     */
    public final String group;

    /**
     * only available on symlinks.
     */
    public final String linkTarget;

    /**
     * Size in bytes. LsOutputParser.parseSize yields 0 for character devices, directories, sockets
     * and unparsable text.
     */
    public final long size;

    /**
     * The last modified date.
     */
    public final long lastModified;

    /**
     * Inode number of the entry.
     */
    public final long inode;

    /**
     * Number of hard links to this file.
     */
    public final int linkCount;

    /**
     * Flag indicating that this entry represents a directory.
     */
    public final boolean directory;

    /**
     * Flag indicating that this entry represents a symbolic link.
     */
    public final boolean symlink;

    /**
     * Character indicating the file type.
     */
    public final char type;

    /**
     * Package-private, so entries come only from LsEntryBuilder.build or from a parcel.
     */
    LsEntry(LsEntryBuilder builder) {
        rawLine = builder.rawLine;
        permissions = builder.permissions;
        name = builder.name;
        path = builder.path;
        owner = builder.owner;
        group = builder.group;
        linkTarget = builder.linkTarget;
        size = builder.size;
        lastModified = builder.lastModified;
        inode = builder.inode;
        linkCount = builder.linkCount;
        directory = builder.directory;
        symlink = builder.symlink;
        type = builder.type;
    }

    public static LsEntryBuilder builder() {
        return new LsEntryBuilder();
    }

    /**
     * Returns the raw line unchanged; this is null if the builder never set it.
     */
    @Override
    public String toString() {
        return rawLine;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match LsEntry(Parcel) field for field, or every later value is read
     * into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rawLine);
        dest.writeString(this.permissions);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.owner);
        dest.writeString(this.group);
        dest.writeString(this.linkTarget);
        dest.writeLong(this.size);
        dest.writeLong(this.lastModified);
        dest.writeLong(this.inode);
        dest.writeInt(this.linkCount);
        dest.writeByte(this.directory ? (byte) 1 : (byte) 0);
        dest.writeByte(this.symlink ? (byte) 1 : (byte) 0);
        // The char is widened to an int here and cast back on read.
        dest.writeInt(this.type);
    }

    LsEntry(Parcel in) {
        this.rawLine = in.readString();
        this.permissions = in.readString();
        this.name = in.readString();
        this.path = in.readString();
        this.owner = in.readString();
        this.group = in.readString();
        this.linkTarget = in.readString();
        this.size = in.readLong();
        this.lastModified = in.readLong();
        this.inode = in.readLong();
        this.linkCount = in.readInt();
        this.directory = in.readByte() != 0;
        this.symlink = in.readByte() != 0;
        // The cast is lossless because the value was written from a char.
        this.type = (char) in.readInt();
    }

    public static final Parcelable.Creator<LsEntry> CREATOR = new Parcelable.Creator<LsEntry>() {
        public LsEntry createFromParcel(Parcel source) {
            return new LsEntry(source);
        }

        public LsEntry[] newArray(int size) {
            return new LsEntry[size];
        }
    };

    /**
     * Its fields are package-private so parsers in this package can read or set them directly as
     * well as through the setters.
     */
    public static final class LsEntryBuilder {
        String rawLine;
        String permissions;
        String name;
        String path;
        String owner;
        String group;
        String linkTarget;
        long size;
        long lastModified;
        long inode;
        int linkCount;
        boolean directory;
        boolean symlink;
        char type;

        LsEntryBuilder() {
        }

        /**
         * Each call yields a new entry, so one builder can produce several entries with shared
         * field values.
         */
        public LsEntry build() {
            return new LsEntry(this);
        }

        public LsEntryBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public LsEntryBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public LsEntryBuilder setLinkTarget(String linkTarget) {
            this.linkTarget = linkTarget;
            return this;
        }

        public LsEntryBuilder setInode(long inode) {
            this.inode = inode;
            return this;
        }

        public LsEntryBuilder setDirectory(boolean directory) {
            this.directory = directory;
            return this;
        }

        public LsEntryBuilder setSymlink(boolean symlink) {
            this.symlink = symlink;
            return this;
        }

        public LsEntryBuilder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public LsEntryBuilder setLinkCount(int linkCount) {
            this.linkCount = linkCount;
            return this;
        }

        public LsEntryBuilder setRawLine(String rawLine) {
            this.rawLine = rawLine;
            return this;
        }

        public LsEntryBuilder setPermissions(String permissions) {
            this.permissions = permissions;
            return this;
        }

        public LsEntryBuilder setSize(long size) {
            this.size = size;
            return this;
        }

        public LsEntryBuilder setOwner(String owner) {
            this.owner = owner;
            return this;
        }

        public LsEntryBuilder setType(char type) {
            this.type = type;
            return this;
        }

        public LsEntryBuilder setGroup(String group) {
            this.group = group;
            return this;
        }
    }
}
