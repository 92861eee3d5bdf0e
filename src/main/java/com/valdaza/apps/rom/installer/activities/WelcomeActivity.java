package com.valdaza.apps.rom.installer.activities;

import android.app.Activity;

/**
 * Placeholder of the ROM list's build: the settings issue (9) brings this screen. RomUtils only
 * tests for its type here.
 */
public class WelcomeActivity extends Activity {
}
