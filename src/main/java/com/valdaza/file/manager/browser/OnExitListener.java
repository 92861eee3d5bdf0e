package com.valdaza.file.manager.browser;

/** Called when the user leaves a file browser (its exit action, or back at the top). */
public interface OnExitListener {
    void onExit();
}
