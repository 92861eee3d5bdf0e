package com.valdaza.file.manager.chooser;

import android.view.View;

import com.valdaza.file.manager.browser.FileEntry;

/** Told which file the user picked in a chooser. */
public interface OnFileSelectedListener {
    void onFileSelected(View v, FileEntry file);
}
