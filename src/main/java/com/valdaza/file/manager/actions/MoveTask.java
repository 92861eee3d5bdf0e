/*
 * Moves files on a worker thread and reports each one back on the main thread. For each source it
 * tries a rename first, then a copy followed by a delete of the source, and finally
 * RootFiles.move. The callback gets the task itself, so during a report it can read isOverwrite()
 * to learn whether the destination already existed. confirmOverwrite() is an entry point used
 * instead of start(): it asks the user first and starts the move only on OK.
 */
package com.valdaza.file.manager.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valdaza.file.manager.browser.FileEntry;
import com.valdaza.file.manager.util.FileTools;

import app.dialog.AlertDialog;
import library.core.base.util.RootFiles;

import java.io.File;
import java.util.List;

/**
 * Moves one file or folder to a path, or several into a folder: a rename, else a copy and delete,
 * else the root shell. The callback runs once per moved file.
 */
public class MoveTask extends FileTask {

    public interface MoveCallback {
        void onComplete(MoveTask move, boolean success, File src, File dest);
    }

    private final Context context;
    private final File[] sources;
    private final File[] targets;
    private MoveCallback callback;
    /**
     * It is written on the main thread just before each callback and read there too; volatile
     * keeps it visible across threads.
     */
    private volatile boolean overwrite;

    public MoveTask(Context context, File src, File dest) {
        this.context = context;
        sources = new File[]{src};
        targets = new File[]{dest};
    }

    public MoveTask(Context context, List<FileEntry> files, File destDir) {
        this.context = context;
        sources = new File[files.size()];
        targets = new File[files.size()];
        for (int i = 0; i < sources.length; i++) {
            sources[i] = files.get(i).getFile();
            targets[i] = new File(destDir, sources[i].getName());
        }
    }

    public void setCallback(MoveCallback callback) {
        this.callback = callback;
    }

    /** True when the file being reported replaced one that was there. */
    public boolean isOverwrite() {
        return overwrite;
    }

    /** Asks before replacing the existing destination; moves only when the user agrees. */
    public void confirmOverwrite() {
        // Only the first target is named in the dialog, so this fits the single-file constructor.
        new AlertDialog.Builder(context)
                .setTitle(targets[0].getName())
                .setMessage(targets[0].getName() + " already exists. Overwrite it?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // start() runs work() on a fresh thread, so the move begins only after the
                        // user agrees.
                        start();
                    }
                })
                .setNegativeButton(android.R.string.cancel, AlertDialog.dismissListener)
                .show();
    }

    @Override
    protected void work() {
        for (int i = 0; i < sources.length; i++) {
            final File src = sources[i];
            final File dest = targets[i];
            final boolean existed = dest.exists();
            // A plain file can't become a folder by rename or copy, so when a folder replaces a
            // file, the file is deleted first.
            if (existed && src.isDirectory() && !dest.isDirectory()) dest.delete();
            // Rename is the cheap path but fails across filesystems. The copy-and-delete counts
            // only when both parts succeed; if either fails, the root shell move is tried.
            final boolean success = src.renameTo(dest)
                    || (CopyTask.copy(src, dest) && FileTools.deleteRecursively(src))
                    || RootFiles.move(src, dest);
            post(new Runnable() {
                @Override
                public void run() {
                    // The flag is set inside the posted runnable rather than on the worker thread,
                    // so it matches the file this callback reports.
                    overwrite = existed;
                    if (!success) {
                        Toast.makeText(context, "Move failed: " + dest.getName(), Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null) callback.onComplete(MoveTask.this, success, src, dest);
                }
            });
        }
    }
}
