package com.valdaza.file.manager.chooser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.valdaza.file.manager.browser.FileBrowser;

import app.dialog.AlertDialog;

import java.io.File;

/**
 * A dialog with a file browser that picks a file, or (with a folder listener) a folder: the one
 * shown when Select is pressed. Back goes up a folder; cancel tells the cancel listener.
 */
public class FileChooserDialog {

    public interface OnFolderSelectedListener {
        void onFolderSelected(File folder);
    }

    private final Activity activity;
    private OnFileSelectedListener fileListener;
    private OnFolderSelectedListener folderListener;
    private OnCancelListener cancelListener;

    public FileChooserDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        fileListener = listener;
    }

    public void setOnFolderSelectedListener(OnFolderSelectedListener listener) {
        folderListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public Dialog create(int id) {
        FrameLayout frame = new FrameLayout(activity);
        frame.setMinimumHeight(600);
        final FileBrowser browser = new FileBrowser(activity, frame);
        browser.fileHelper.setDirectoriesOnly(folderListener != null);
        browser.setOnFileSelectedListener(fileListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(folderListener != null ? "Select a folder" : "Select a file")
                .customView(frame)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if (new File(browser.currentPath).getParent() != null) browser.handleBack();
                            else cancel(dialog);
                            return true;
                        }
                        return false;
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel(dialog);
                    }
                });
        if (folderListener != null) {
            builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    folderListener.onFolderSelected(new File(browser.currentPath));
                }
            });
        }
        browser.browseTo(Environment.getExternalStorageDirectory().getPath());
        return builder.create();
    }

    private void cancel(DialogInterface dialog) {
        dialog.dismiss();
        if (cancelListener != null) cancelListener.onCancel();
        else activity.finish();
    }
}
