package com.valdaza.apps.rom.installer.activities;

import android.app.Activity;

/**
 * The settings screen (issue 9 writes it); here only the type RomUtils tests its context against.
 */
public class RomInstallerPreferences extends Activity {
}
