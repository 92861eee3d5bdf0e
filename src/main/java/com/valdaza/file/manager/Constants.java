package com.valdaza.file.manager;

import android.os.Environment;

import java.io.File;

/**
 * Fixed values of the root browser.
 */
public class Constants {

    /** Scratch space for archives opened for browsing; deleted when the browser closes. */
    public static final String TEMP_DIRECTORY =
            new File(System.getProperty("java.io.tmpdir"), "rootbrowser").getPath();

    /** The second panel's home until the user picks another. */
    public static final String DEFAULT_SECOND_HOME =
            Environment.getExternalStorageDirectory().getPath();

    /** Shown once over the browser on its first start. */
    public static final String HELP_OVERLAY = "Swipe left or right to switch between the two panels.\n"
            + "Tap a folder to open it, long-press a file for its actions.\n"
            + "Copy or move into the panel you swipe to, then tap the button at the bottom.";
}
