/*
 * Lists backups on Google Drive through a DriveBackupHelper. Backups load in onCreate only if the
 * helper's Drive manager is already logged in. Otherwise they load after an activity result the
 * helper handles, as long as its manager exists and the helper is not yet ready. The ready flag
 * gates the options menu and menu clicks, and onDestroy releases the helper.
 */
package com.valdaza.apps.app.manager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import lib.common.core.apps.manager.lists.DriveBackupHelper;
import com.jrummyapps.rominstaller.R;

public class DriveBackupListActivity extends Activity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (driveHelper.handleActivityResult(requestCode, resultCode, data)) {
            if (driveHelper.gdriveManager != null && !driveHelper.ready) {
                driveHelper.loadBackups();
            }
        }
    }

    private DriveBackupHelper driveHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_list);

        driveHelper = new DriveBackupHelper(this);

        // When not logged in, the list stays empty until an activity result triggers loadBackups.
        if (driveHelper.gdriveManager.isLoggedIn()) {
            driveHelper.loadBackups();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (driveHelper.ready) {
            driveHelper.createOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        driveHelper.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (driveHelper != null && driveHelper.ready) {
            if (driveHelper.handleOptionsItem(item))
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        driveHelper.resume();
    }

}
