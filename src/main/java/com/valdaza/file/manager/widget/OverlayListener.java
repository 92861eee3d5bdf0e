package com.valdaza.file.manager.widget;

/** Told when the help overlay is dismissed; does nothing unless overridden. */
public class OverlayListener {
    public void onDismiss() {
    }
}
