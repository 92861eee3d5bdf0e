package com.valdaza.file.manager.chooser;

/** Told that the user closed a chooser without picking. */
public interface OnCancelListener {
    void onCancel();
}
