/*
 * Opens a freeze screen for the package named in the intent's package_name extra. AppFreezer loads
 * that package. Each loading status turns the progress bar on and shows the status as the title.
 * Once loading ends, the action bar shows the app's icon, label and package name, and the progress
 * bar is hidden.
 */
package com.valdaza.apps.app.manager.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import lib.apps.core.app.manager.controllers.AppFreezer;
import lib.apps.core.app.manager.util.FreezeHelper;
import com.jrummyapps.rominstaller.R;

public class AppFreezerActivity extends Activity {
	private AppFreezer freezer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		try {
			// Missing extras throw NullPointerException here, and the catch rethrows it as a
			// RuntimeException. A bundle without the key just passes null on.
			String pkgName = getIntent().getExtras().getString("package_name");
			freezer = new AppFreezer(this);
			freezer.load(new AppFreezer.FreezeListener() {
                @Override
                public void onLoaded(FreezeHelper.AppItem info) {
                    setProgressBarVisibility(false);
                    ActionBar actionBar = getActionBar();
                    actionBar.setIcon(info.icon);
                    actionBar.setTitle(info.label);
                    actionBar.setSubtitle(info.packageInfo.packageName);
                }

				@Override
				public void onLoading(String status) {
					setProgressBarVisibility(true);
                    getActionBar().setTitle(status);
				}
			}, pkgName);
		} catch (NullPointerException e) {
			throw new RuntimeException("No package name specified in intent extras.");
		}
	}
}
