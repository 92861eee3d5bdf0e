/*
 * Main Goo screen: a sliding-menu activity with a content fragment in front, a menu fragment
 * behind, and an action bar with search and option items. onCreate builds the layout, adds the
 * fragments, styles the menu and action bar, then creates prefs and loads the saved download
 * folder into RomUtils.downloadsDir. A back press goes first to the content fragment, then to an
 * exit guard, and leaves only after the drawer has been opened once. Menu items open other screens
 * or dialogs, show a notice, run a configured shell command, or toggle the menu.
 */
package com.valdaza.apps.gooim;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import app.dialog.AlertDialog;
import app.prefs.SharedPrefs;
import app.dialog.FileBrowser;
import com.valdaza.apps.gooim.ui.ContentFragment;
import com.valdaza.apps.gooim.ui.ExitGuard;
import com.valdaza.apps.gooim.ui.MenuFragment;
import com.valdaza.apps.rom.installer.R;
import com.valdaza.apps.rom.installer.activities.RomInstallerPreferences;
import com.valdaza.apps.rom.installer.dialogs.BackupDialog;
import com.valdaza.apps.rom.installer.util.InstallerSettings;
import com.valdaza.apps.rom.installer.util.RomUtils;
import shell.ExternalStorage;
import com.valdaza.apps.util.download.activities.ManageDownloadsActivity;

public class GooActivity extends SlidingFragmentActivity {
	
	/**
	 * Created at the end of onCreate; onBackPressed reads and writes it.
	 */
	SharedPrefs prefs;
	
	/**
	 * Shared by the login, GApps, TWRP and update-check items.
	 */
	private void showUnavailableNotice() {
		new AlertDialog.Builder(this).setTitle(R.string.goo_manager).setMessage(
			"Goo Manager is currently undergoing server changes. This feature is " +
			"not available at the moment but will be soon.\n\nThanks for your " +
			"understanding."
		).setNegativeButton(R.string.db_ok, AlertDialog.dismissListener).show();
	}

	@Override
	public void onBackPressed() {
		// Any exception while reaching the static fragment or guard instance, such as a null
		// reference, is swallowed so the back press falls through to the next step.
		try {
			if (ContentFragment.instance.handleBack()) return;
		} catch (Exception e) { }
		
		try {
			if(ExitGuard.instance.consumeBack()) return;
		} catch (Exception e) { }
		
		// open the sliding menu once before leaving
		if (prefs.getBoolean("opened_goo_manager_sliding_drawer", false)) {
			super.onBackPressed();
		} else {
			// The flag is saved before toggling, so only the first unhandled back press opens the
			// drawer; every later one closes the activity.
			prefs.putBoolean("opened_goo_manager_sliding_drawer", true);
			toggle();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On KitKat and later the home action's content description is set to resource id 0, here
		// and in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) getSupportActionBar().setHomeActionContentDescription(0);
		super.onConfigurationChanged(newConfig);
		// The behind offset is re-read from its dimension resource after the change, since the
		// resource can resolve differently in the new configuration.
		getSlidingMenu().setBehindOffsetRes(R.dimen.behind_offset);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setBehindContentView(R.layout.menu_frame);
		setContentView(R.layout.content_frame);
		setSlidingActionBarEnabled(false);
		
		// Fragments are added only on a fresh start; on recreation the fragment manager restores
		// them, and adding again would create duplicates.
		if (savedInstanceState == null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.add(R.id.content_frame, new ContentFragment());
			t.add(R.id.menu_frame, new MenuFragment());
			t.commit();
		}
		
		// customize the SlidingMenu
		SlidingMenu m = getSlidingMenu();
		m.setShadowWidthRes(R.dimen.shadow_width);
		m.setShadowDrawable(R.drawable.shadow);
		m.setBehindOffsetRes(R.dimen.behind_offset);
		m.setFadeDegree(0.35f);
		// Full-screen touch mode lets a swipe anywhere on the content open the menu.
		m.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// sliding menu indicator
		try {
			// A failure to set the indicator is ignored so the rest of the action bar setup still
			// runs.
			getSupportActionBar().setHomeAsUpIndicator(
				R.drawable.goo_indicator);
		} catch (Exception e) { }

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true); 
		ab.setLogo(R.drawable.ic_logo_goo_manager);
		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setHomeButtonEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) getSupportActionBar().setHomeActionContentDescription(0);
		
		prefs = new SharedPrefs(this);
		// The saved "rom_download_path" replaces the static default; with no saved value the
		// current default is passed back and stays as it was.
		RomUtils.downloadsDir = prefs.getString(
			"rom_download_path", RomUtils.downloadsDir);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.goo_manager_menu, menu);
		
		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		// getActionView can return null, so the search setup and listener below are both guarded.
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
			
			// The platform search plate is looked up by name at runtime; when it is not found, the
			// ActionBarSherlock plate and text field ids are tried instead.
			int plateId = getResources().getIdentifier("android:id/search_plate", null, null);
			View plate = searchView.findViewById(plateId);
			if (plate != null) {
				// native SearchView
				plate.setBackgroundResource(R.drawable.texfield_searchview_holo_goo);
			} else {
				// ActionBarSherlock
				try {
					// Any failure here, including a missing view, is caught and leaves the default
					// look.
					searchView.findViewById(R.id.abs__search_plate)
						.setBackgroundResource(R.drawable.texfield_searchview_holo_goo);
					AutoCompleteTextView abscbx = ((AutoCompleteTextView)
						searchView.findViewById(R.id.abs__search_src_text));
					abscbx.setHintTextColor(0xff00cc00);
				} catch (Throwable e) { }
			}
		}
	
		if (searchView != null) {
			searchView.setOnQueryTextListener(new SearchQueryListener(this));
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below Eclair only the first back key-down, with repeat count 0, calls onBackPressed, so
		// holding the key triggers it once; the event still goes on to the superclass.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
            onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every item handled here; only unmatched ids take the superclass result.
		boolean b = true;
		int id = item.getItemId();
		if (id == R.id.menu_login) {
			showUnavailableNotice();
		} else if (id == R.id.menu_preferences) {
			startActivity(new Intent(this, RomInstallerPreferences.class));
		} else if (id == R.id.menu_manage_downloads) {
		    startActivity(new Intent(this, ManageDownloadsActivity.class));
        } else if (id == R.id.menu_preferences) {
			startActivity(new Intent(this, RomInstallerPreferences.class));
		} else if (id == R.id.menu_create_backup) {
			new BackupDialog(this, R.style.Theme_Dialog_ICS_GOO).open();
		} else if (id == R.id.menu_install_from_sd) {
			// The file browser opens at the external storage root and reports the chosen file to a
			// FileSelectListener holding this activity.
			FileBrowser
				.createDialog(this, ExternalStorage.getRootDir(), new FileSelectListener(this), false, new String[0])
					.setWindowBackgroundResource(R.drawable.dialog_bg_goo);
		} else if (id == R.id.menu_download_gapps) {
			showUnavailableNotice();
		} else if (id == R.id.menu_latest_twrp) {
			showUnavailableNotice();
		} else if (id == R.id.menu_check_for_updates) {
			showUnavailableNotice();
		} else {
			// Ids not matched above are looked up in InstallerSettings; a non-null command is run
			// through ExternalStorage, while null falls through to the home-button and default
			// handling.
			String command = InstallerSettings.getCommandForMenuItem(id);
			if (command != null) {
				ExternalStorage.run(command);
			} else {
				switch(id) {
					case android.R.id.home:
						// The home button toggles the sliding menu.
						toggle();
						break;
					default:
						b = super.onOptionsItemSelected(item);
				}
			}
		}
		return b;
	}
	
}
