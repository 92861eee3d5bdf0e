/*
 * Copies files on a worker thread started by FileTask.start(), one source at a time, and reports
 * each result back on the main thread. For every pair it tries a plain Java copy first and uses
 * RootFiles.copy only when that fails. A failure shows a toast, and the optional callback then
 * gets the outcome and the destination file, once per source.
 */
package com.valdaza.file.manager.actions;

import android.content.Context;
import android.widget.Toast;

import com.valdaza.file.manager.util.FileUtils;

import library.core.base.util.RootFiles;

import java.io.File;

/**
 * Copies one file or folder to a path, or several into a folder; falls back to the root shell
 * where the app user can't read or write. The callback runs once per copied file.
 */
public class CopyTask extends FileTask {

    public interface CopyCallback {
        void onComplete(boolean success, File outputFile);
    }

    private final Context context;
    private final File[] sources;
    private final File[] targets;
    private CopyCallback callback;

    public CopyTask(Context context, File src, File dest) {
        this.context = context;
        sources = new File[]{src};
        targets = new File[]{dest};
    }

    /**
     * Each target keeps its source's name inside destDir; for example, [a.txt, pics] into
     * /sdcard/x gives /sdcard/x/a.txt and /sdcard/x/pics.
     */
    public CopyTask(Context context, File[] src, File destDir) {
        this.context = context;
        sources = src;
        targets = new File[src.length];
        for (int i = 0; i < src.length; i++) targets[i] = new File(destDir, src[i].getName());
    }

    public void setCallback(CopyCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void work() {
        for (int i = 0; i < sources.length; i++) {
            final File dest = targets[i];
            // The || short-circuits, so the root shell is used only when the plain copy returns
            // false.
            final boolean success = copy(sources[i], dest) || RootFiles.copy(sources[i], dest);
            // Toasts and the callback must run on the main thread; work() itself runs on the
            // task's own thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!success) {
                        Toast.makeText(context, "Copy failed: " + dest.getName(), Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null) callback.onComplete(success, dest);
                }
            });
        }
    }

    /**
     * Copies a folder depth-first and stops at the first child that fails, which leaves the
     * children already copied in place. An unreadable folder (listFiles null) fails, and so does a
     * destination folder that can't be made.
     */
    static boolean copy(File src, File dest) {
        if (src.isDirectory()) {
            File[] children = src.listFiles();
            if (children == null || !(dest.isDirectory() || dest.mkdirs())) return false;
            for (File child : children) {
                if (!copy(child, new File(dest, child.getName()))) return false;
            }
            return true;
        }
        return FileUtils.copy(src, dest);
    }
}
