/*
 * Hosts the app list screen and hands nearly everything to an AppList controller. Activity
 * results, menu callbacks, pause, resume and destroy are forwarded to it, and it gets the first
 * say on results and menu items. onCreate seeds the hidden-packages list once, builds the views
 * with the list hidden, and starts loading apps while driving the window progress bar.
 */
package com.valdaza.apps.app.manager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

import lib.apps.core.app.manager.controllers.AppList;
import lib.apps.core.app.manager.hidden.HiddenPackages;
import lib.apps.core.app.manager.util.AppLoader;

import java.util.List;

public class AppListActivity extends AppCompatActivity {

    private AppList listController;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the controller consumes the result, the superclass is skipped.
        if (listController.onActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list);

        listController = new AppList(this);

        // On first run, this app's own package is added to the hidden list. The flag keeps later
        // launches from adding it again.
        if (!listController.getPreferences().getBoolean("set_hidden_packages", false)) {
            String[] pkgs = new String[]{listController.getContext().getPackageName()};
            HiddenPackages.add(listController.getPreferences(), pkgs);
            listController.getPreferences().putBoolean("set_hidden_packages", true);
        }

        listController.initViews();
        listController.setListShown(false);

        listController.setMenuListener(new AppList.MenuListener() {
            @Override
            public void onMenuChanged() {
                // Rebuilds the options menu whenever the controller changes its items.
                invalidateOptionsMenu();
            }
        });

        listController.loadApps(new AppLoader.LoadListener() {
            @Override
            public void onStart() {
                setProgressBarVisibility(true);
            }

            @Override
            public void onSize(int size) {

            }

            @Override
            public void onProgress(AppInfo appInfo, int size) {
                // Window progress runs from 0 to 10000, so size * 100 reaches the end at size 100.
                // What size counts is up to AppLoader.
                setProgress(size * 100);
            }

            @Override
            public void onFinished(List<AppInfo> appInfo) {
                // Loading has ended, so the list leaves its loading state and the progress bar
                // goes away.
                listController.setLoading(false);
                setProgressBarVisibility(false);
            }
        }, 0, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        listController.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listController.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (listController.onOptionsItemSelected(item))
            return true;

        switch (item.getItemId()) {
            // Home is consumed with no action.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        listController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        listController.onResume();
    }
}
