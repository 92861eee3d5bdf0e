/*
 * Shows the apps chosen in BatchActivity and hands menus, activity results and resume handling to
 * a BatchHelper built in onCreate. It expects the "applist" and "stringId" extras that
 * BatchActivity puts on its intent. stringId is a string resource id, used both for the action bar
 * subtitle and as the helper's title.
 */
package com.valdaza.apps.app.manager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

import lib.common.core.apps.manager.lists.BatchHelper;

import java.util.ArrayList;

public class BatchListActivity extends AppCompatActivity {

    private BatchHelper helper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the helper consumes stop here; all others go on to the framework.
        if (helper.handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_content);

        // The list arrives as Parcelable AppInfo objects, the same instances BatchActivity
        // collected from its app provider.
        ArrayList<AppInfo> appList = getIntent().getExtras()
                .getParcelableArrayList("applist");

        Log.i("BatchListActivity", "Got " + appList.size() + " apps");

        int stringId = getIntent().getExtras().getInt("stringId");
        String title = getString(stringId);
        getSupportActionBar().setSubtitle(title);

        helper = new BatchHelper(this)
                .setAppList(appList)
                .setTitleId(stringId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (helper != null) {
            helper.createOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (helper != null && helper.handleOptionsItem(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper is assigned in onCreate, which runs before onResume.
        helper.resume();
    }

}
