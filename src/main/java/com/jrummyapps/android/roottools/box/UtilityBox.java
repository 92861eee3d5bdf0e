package com.jrummyapps.android.roottools.box;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.LocalFile;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import app.root.core.report.ShellExecutor;
import app.root.shell.ShellUtils;

/**
 * This class is the parent class of shell utility packages such as {@link ToolBox}, {@link ToyBox}, and {@link BusyBox}.
 * These packages, also called multicall binaries or metatools, are bundles of common Unix command line utilities.
 */
public abstract class UtilityBox extends LocalFile {

    /**
     * Null means never populated. An empty set is a distinct state and survives parceling as such.
     */
    Set<String> options;
    private final Object canExecuteLock = new Object();
    private Boolean canExecuteCache;

    /**
     * Construct a UtilityBox.
     *
     * @param name the name of the utility such as {@code toolbox, toybox}, or {@code busybox}.
     */
    public UtilityBox(@NonNull String name) {
        super(ShellUtils.resolveBinaryPath(name));
    }

    /**
     * Check if this {@link UtilityBox} is executable by this application.
     * If the utility box is not found, this method will return false.
     *
     * <p><strong>Note:</strong> The result of this method is cached.</p>
     *
     * @return {@code true} only if the utility box is executable by this application.
     * @see java.io.File#canExecute()
     */
    @Override
    public boolean canExecute() {
        // Computed at most once per instance. A missing binary caches false without running the
        // shell check.
        if (canExecuteCache == null) {
            synchronized (canExecuteLock) {
                if (canExecuteCache == null) {
                    canExecuteCache = exists() && ShellExecutor.userShell.command(absolutePath).isExecutable();
                }
            }
        }
        return canExecuteCache;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (options == null) {
            // -1 marks a null set, so the reader can tell it apart from an empty one.
            dest.writeInt(-1);
        } else {
            int size = options.size();
            dest.writeInt(size);
            dest.writeStringArray(options.toArray(new String[size]));
        }
        // writeValue preserves null, so a cache that was never evaluated stays unevaluated after
        // unparcelling.
        dest.writeValue(canExecuteCache);
    }

    protected UtilityBox(Parcel in) {
        super(in);
        int size = in.readInt();
        if (size != -1) {
            String[] opts = new String[size];
            in.readStringArray(opts);
            // Rebuilt as a TreeSet, so the options come back sorted whatever set type was written.
            options = new TreeSet<>(Arrays.asList(opts));
        }
        canExecuteCache = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
