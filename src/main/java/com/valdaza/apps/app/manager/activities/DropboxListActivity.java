/*
 * Runs the backup list screen: onCreate builds the window with progress indicators, creates a
 * DropboxListController and starts loading backups. After that, menus, resume and teardown are all
 * passed to that controller. The controller's ready flag decides whether menu creation and item
 * handling reach it or fall through to the default Activity behaviour.
 */
package com.valdaza.apps.app.manager.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import lib.app.core.ui.screens.dropbox.DropboxListController;
import com.jrummyapps.rominstaller.R;

public class DropboxListActivity extends Activity {
    private DropboxListController controller;

    @Override
    public void onCreate(Bundle icicle) {
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(icicle);
        setContentView(R.layout.backup_list);
        controller = new DropboxListController(this);
        controller.loadBackups();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Until the controller reports ready, the menu keeps only what the base class adds.
        if (controller.ready) {
            controller.createOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is released after the base teardown; it is created in onCreate, so it is
        // non-null here.
        controller.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the controller does not handle, or any item picked before it is ready, fall back
        // to the default handling.
        if (controller == null || !controller.ready) {
            return super.onOptionsItemSelected(item);
        }
        else if (controller.handleOptionsItem(item)) {
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.resume();
    }
}
