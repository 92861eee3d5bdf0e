/*
 * Records whether an su binary is on the PATH and whether it can be used. detect finds su with
 * PathEnvironment, asks the root shell for its version and reads the file's permissions. It counts
 * su as usable when a version came back or the file is executable. If su is not found, or an
 * IOException occurs, the result has null file, permission and version and both flags false.
 * getInstance runs detect once, lazily, through a holder class, while detect runs again on every
 * direct call.
 */
package com.jrummyapps.android.roottools.checks;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.io.IOException;

import app.root.path.PathEnvironment;
import app.root.core.report.ShellExecutor;

public class SuCheck implements Parcelable {

    /**
     * instance of an {@link LocalFile} which represents the su binary.
     */
    @Nullable
    public final LocalFile file;

    /**
     * Permission of the su file; null when su was not found.
     */
    @Nullable
    public final FilePermission permission;

    /**
     * Tells us if the su binary was found.
     */
    @Nullable
    public final boolean found;

    /**
     * Tells us if su is usable on the device.
     */
    public final boolean usable;

    /**
     * Version reported by the root shell. It is null when su was not found or the shell gave no
     * version.
     */
    public final String suVersion;

    private SuCheck(LocalFile file, FilePermission permission, boolean found, boolean usable, String suVersion) {
        this.file = file;
        this.permission = permission;
        this.found = found;
        this.usable = usable;
        this.suVersion = suVersion;
    }

    /**
     * @return the shared instance of this class.
     */
    public static SuCheck getInstance() {
        return SuCheckHolder.INSTANCE;
    }

    public static SuCheck detect() {
        try {
            File bin = PathEnvironment.findInPath("su");
            if (bin == null) {
                // No su on the path, so every field takes its empty value.
                return new SuCheck(null, null, false, false, null);
            }
            LocalFile file = new LocalFile(bin);
            String suVersion = ShellExecutor.rootShell.getVersion(false);
            FilePermission permission = FilePermission.fromPath(file.absolutePath);
            // Either sign of life is enough. For example, a null version with an executable file
            // still counts as usable.
            boolean isUsable = suVersion != null || file.canExecute();
            return new SuCheck(file, permission, true, isUsable, suVersion);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException; gives the same empty result as the not-found case.
        return new SuCheck(null, null, false, false, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout that SuCheck(Parcel) reads back.
        dest.writeParcelable(this.file, flags);
        dest.writeParcelable(this.permission, flags);
        dest.writeByte(this.found ? (byte) 1 : (byte) 0);
        dest.writeByte(this.usable ? (byte) 1 : (byte) 0);
        dest.writeString(this.suVersion);
    }

    SuCheck(Parcel in) {
        this.file = in.readParcelable(LocalFile.class.getClassLoader());
        this.permission = in.readParcelable(FilePermission.class.getClassLoader());
        this.found = in.readByte() != 0;
        this.usable = in.readByte() != 0;
        this.suVersion = in.readString();
    }

    public static final Parcelable.Creator<SuCheck> CREATOR = new Parcelable.Creator<SuCheck>() {
        public SuCheck createFromParcel(Parcel source) {
            return new SuCheck(source);
        }

        public SuCheck[] newArray(int size) {
            return new SuCheck[size];
        }
    };

    /**
     * The JVM initializes this class only on the first getInstance call and does so once, so
     * detection is deferred and runs a single time even under concurrent calls.
     */
    private static final class SuCheckHolder {

        static final SuCheck INSTANCE = SuCheck.detect();
    }
}
