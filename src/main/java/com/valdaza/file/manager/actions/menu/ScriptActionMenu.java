/*
 * Shows a two-item dialog for a script entry. Item 0 runs the file through ExternalStorage.run on
 * a new thread and shows its output; item 1 hands the entry to FileActionMenu.open. The entry is
 * fixed at construction, so each menu serves one script.
 */
package com.valdaza.file.manager.actions.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.valdaza.file.manager.browser.FileEntry;

import app.dialog.AlertDialog;
import library.core.base.util.RootFiles;
import shell.ExternalStorage;
import shell.exec.Shell;

/**
 * A shell script's actions: run it as root (its output is shown) or open it as text.
 */
public class ScriptActionMenu {

    private final Activity activity;
    private final FileEntry entry;

    public ScriptActionMenu(Activity activity, FileEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(entry.getName())
                .setItems(new String[]{"Run as root", "Open"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The index follows the item array above: 0 is "Run as root" and 1 is
                        // "Open".
                        if (which == 0) run();
                        else FileActionMenu.open(activity, entry);
                    }
                })
                .show();
    }

    private void run() {
        // The handler is made on the main looper so that the result dialog can be shown from the
        // worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The shell call waits for the script to finish, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                // The path is quoted so that spaces or shell characters in it stay part of the one
                // argument to sh.
                final Shell.Result result = ExternalStorage.run("sh " + RootFiles.quote(entry.getPath()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setTitle(entry.getName())
                                .setMessage(result.stdout + result.stderr)
                                .setPositiveButton(android.R.string.ok, AlertDialog.dismissListener)
                                .show();
                    }
                });
            }
        }.start();
    }
}
