/*
 * Shows an APK list screen driven by ApkInstaller. onCreate sets the layout and subtitle, then
 * starts loading APKs. The installer's scan listener shows the window progress bar while the scan
 * runs and hides it when the scan finishes. The one menu item forwards to the installer's menu
 * action.
 */
package com.valdaza.apps.app.manager.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import lib.apps.core.app.manager.controllers.ApkInstaller;
import lib.apps.core.helpers.AppHelper;
import com.jrummyapps.rominstaller.R;

public class ApkInstallerActivity extends AppCompatActivity {
	private ApkInstaller installer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so these calls come
        // first.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);

		getSupportActionBar().setSubtitle(AppHelper.getSubtitle());
		
		installer = new ApkInstaller(this);
		installer.setScanListener(new ApkInstaller.ScanListener() {
			@Override
			public void onFinished() {
				setProgressBarVisibility(false);
			}
			
			@Override
			public void onStart() {
				setProgressBarVisibility(true);
			}
		});
		
		installer.loadApks();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.am_install)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Id 1 is the install item added in onCreateOptionsMenu.
		case 1:
			installer.performMenuAction();
			return true;
		default: return super.onOptionsItemSelected(item);
		}
	}
}
