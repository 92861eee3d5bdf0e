/*
 * Lists backups stored on Box through a BoxBackupHelper. The helper loads backups in onCreate, and
 * again whenever it reports that it handled an activity result. The options menu and menu clicks
 * reach the helper only once its ready flag is set, and onDestroy releases it.
 */
package com.valdaza.apps.app.manager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import lib.common.core.apps.manager.lists.BoxBackupHelper;
import com.jrummyapps.rominstaller.R;

public class BoxBackupListActivity extends Activity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (backupHelper.handleActivityResult(requestCode, resultCode, data)) {
            backupHelper.loadBackups();
        }
    }

    private BoxBackupHelper backupHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_list);

        backupHelper = new BoxBackupHelper(this);
        backupHelper.loadBackups();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Until the helper is ready, the menu holds only what the framework adds.
        if (backupHelper.ready) {
            backupHelper.createOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backupHelper.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (backupHelper != null && backupHelper.ready) {
            if (backupHelper.handleOptionsItem(item))
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        backupHelper.resume();
    }
}
