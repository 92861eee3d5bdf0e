package com.valdaza.apps.rom.installer.activities;

import android.app.Activity;

/**
 * The what's-new screen (issue 9 writes it); here only the type RomUtils tests its context against.
 */
public class WelcomeActivity extends Activity {
}
