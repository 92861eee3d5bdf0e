/*
 * Settings screen built from R.xml.rb_prefs. The user picks the two home directories through a
 * directories-only browser dialog and chooses which archive types to explore through a
 * multi-choice dialog. Both are written to SharedPrefs under the keys RootBrowser reads. While
 * alive, the screen listens to the default shared preferences and raises the static prefsChanged
 * and uiPrefsChanged flags, which RootBrowser.onRestart clears. Cached fields hold the values the
 * dialogs edit until the user confirms.
 */
package com.valdaza.file.manager;

import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valdaza.file.manager.browser.BrowserDialog;
import com.valdaza.file.manager.browser.FileBrowser;
import com.valdaza.file.manager.browser.OnExitListener;
import com.valdaza.file.manager.widget.BrowserToolbar;

import app.dialog.AlertDialog;
import app.prefs.SharedPrefs;
import lib.ui.res.R;

public class RootBrowserPrefs extends PreferenceActivity
									implements OnSharedPreferenceChangeListener {
	
	private SharedPrefs prefStore;
	
	private PreferenceScreen firstPanelPref;
	private PreferenceScreen secondPanelPref;
	private PreferenceScreen archivesPref;
	
	/**
	 * Cached copies that serve as the preference summaries and as the picker's start folder; they
	 * are updated when the user taps Select.
	 */
	private String firstPanelDir;
	private String secondPanelDir;

	/**
	 * Scratch state for the archive dialog, reloaded from prefs each time it opens, so edits that
	 * were cancelled are discarded.
	 */
	private boolean exploreZipFiles;
	private boolean exploreTarFiles;
	private boolean exploreRarFiles;
	
	/**
	 * Static so RootBrowser can read and reset them without holding a reference to this activity.
	 */
	public static boolean prefsChanged;
	public static boolean uiPrefsChanged;
	
	private void loadDirectoryPrefs() {
		firstPanelDir = prefStore.getString("fb_home_directory_p1", "/");
		secondPanelDir = prefStore.getString("fb_home_directory_p2", Constants.DEFAULT_SECOND_HOME);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated before the findPreference lookups below.
		addPreferencesFromResource(R.xml.rb_prefs);
		
		prefStore = new SharedPrefs(this);
		
		loadDirectoryPrefs();
		
		PreferenceScreen ps = getPreferenceScreen();
		firstPanelPref = (PreferenceScreen) ps.findPreference("first_panel_dir");
		secondPanelPref = (PreferenceScreen) ps.findPreference("second_panel_dir");
		archivesPref = (PreferenceScreen) ps.findPreference("fb_explore_archives");
		
		archivesPref.setOnPreferenceClickListener(archivesClickListener);
		firstPanelPref.setOnPreferenceClickListener(directoryClickListener);
		secondPanelPref.setOnPreferenceClickListener(directoryClickListener);
		
		firstPanelPref.setSummary(firstPanelDir);
		secondPanelPref.setSummary(secondPanelDir);

		// Registered here and unregistered in onDestroy so the listener lives only as long as the
		// activity.
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Any key sets prefsChanged, but only the five display keys below also set uiPrefsChanged.
		// For example, toggling fb_show_hidden_files sets both, while any other key sets only
		// prefsChanged. Neither flag is cleared here.
		prefsChanged = true;

		if (key.equals("fb_date_format")
				|| key.equals("fb_time_format")
				|| key.equals("fb_show_hidden_files")
				|| key.equals("fb_add_parent_folder")
				|| key.equals("fb_show_navigation_bar")) {
			uiPrefsChanged = true;
		}
	}
	
	private OnPreferenceClickListener archivesClickListener = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference pref) {
			exploreZipFiles = prefStore.getBoolean("fb_explore_zip_files", true);
			exploreTarFiles = prefStore.getBoolean("fb_explore_tar_files", true);
			exploreRarFiles = prefStore.getBoolean("fb_explore_rar_files", true);
			String[] archives = getResources().getStringArray(R.array.archive_types);
			// The order must match R.array.archive_types, because the switch maps indices 0, 1 and
			// 2 to zip, tar and rar.
			boolean[] selected = {exploreZipFiles, exploreTarFiles, exploreRarFiles};
			
			new AlertDialog.Builder(RootBrowserPrefs.this)
	        	.setTitle(R.string.explore_archives)
    	    	.setItems(archives, selected, new OnMultiChoiceClickListener() {
	        		@Override
			        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	        			switch(which) {
	        				case 0:
	        					exploreZipFiles = isChecked;
	        					break;
	        				case 1:
	        					exploreTarFiles = isChecked;
	        					break;
	        				case 2:
	        					exploreRarFiles = isChecked;
	        					break;
	        			}
	        		}
		    	})
		        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int which) {
	        			dialog.dismiss();
		        	}
			    })
		        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        	// Values are written only on OK; Cancel leaves the stored preferences
		        	// untouched.
		        	@Override
			        public void onClick(DialogInterface dialog, int which) {
	        			dialog.dismiss();
	        			prefStore.putBoolean("fb_explore_zip_files", exploreZipFiles);
	        			prefStore.putBoolean("fb_explore_tar_files", exploreTarFiles);
	        			prefStore.putBoolean("fb_explore_rar_files", exploreRarFiles);
		        	}
		        })
		        .show();
			
			return true;
		}
	};
	
	private OnPreferenceClickListener directoryClickListener = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(final Preference preference) {
			// Each click builds a fresh FileBrowser inside the dialog layout and configures it
			// through BrowserDialog before apply.
			View layout = View.inflate(RootBrowserPrefs.this, R.layout.dialog_fb_without_options, null);
			final ViewGroup mainView = (ViewGroup) layout.findViewById(R.id.main_f_b_window);
			final FileBrowser browser = new FileBrowser(RootBrowserPrefs.this, mainView);
			final BrowserDialog browserDialog = new BrowserDialog(browser);
			
			// The panel is chosen by comparing the clicked preference with firstPanelPref by
			// identity; any other preference is treated as the second panel.
			String defaultDir = (preference == firstPanelPref ? firstPanelDir : secondPanelDir);
			
			browserDialog.setListStyle(FileBrowser.ListStyle.SIMPLE_LISTVIEW);
			browserDialog.setShowPathBar(true);
			browserDialog.setShowToolbar(true);
			browserDialog.setShowFileOptions(false);
			browserDialog.setShowTabs(false);
			browserDialog.setBackButtonMode("exit_on_second_attempt");
			browserDialog.setShowBottomBar(true);
			browserDialog.setToolbarActions(new BrowserToolbar.Action[]{
					BrowserToolbar.Action.GO_HOME, BrowserToolbar.Action.UP_DIR,
					BrowserToolbar.Action.GO_BACK, BrowserToolbar.Action.GO_FRWD,
					BrowserToolbar.Action.JUMP_TO_DIR, BrowserToolbar.Action.BOOKMARKS,
					BrowserToolbar.Action.EXIT});
			browserDialog.apply();
			
			// Non-cancelable, so a tap outside the dialog does not close it. Back is handled by
			// the key listener below.
			final AlertDialog alertDialog = new AlertDialog.Builder(RootBrowserPrefs.this)
				        .setCancelable(false)
				        .customView(layout)
				        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				        	@Override
					        public void onClick(DialogInterface dialog, int which) {
	    	    				dialog.dismiss();
	        				}
				        })
		        		.setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
		        			@Override
		        			public void onClick(DialogInterface dialog, int which) {
		        				// Select stores whatever folder the browser currently has open; no
		        				// list item needs to be selected.
		        				String dir = browser.currentPath;
		        				String key;
		        				if (preference == firstPanelPref) {
		        					key = "fb_home_directory_p1";
		        					firstPanelDir = dir;
		        				} else {
		        					key = "fb_home_directory_p2";
		        					secondPanelDir = dir;
		        				}
		        				prefStore.putString(key, dir);
		        				preference.setSummary(dir);
		        				dialog.dismiss();
		        			}
		        		})
		        		.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        				@Override
	        				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        					// A Back key-up that was not cancelled goes to browser.handleBack
	        					// and is consumed. The dialog then closes only through its buttons
	        					// or the browser's exit listener.
	        					if (keyCode == KeyEvent.KEYCODE_BACK
	        	    					&& event.getAction() == KeyEvent.ACTION_UP
	        	    					&& !event.isCanceled()) {
	        	    				browser.handleBack();
	        	    				return true;
	        	    			}
	        					return false;
	        				}
	        			})
				        .show();
			
			// Installed after show() because it needs the alertDialog reference that show()
			// returns.
			browser.setOnExitListener(new OnExitListener() {
				@Override
				public void onExit() {
					alertDialog.dismiss();
				}
			});
			
			// Set before browseTo so it is already in effect when the start folder is opened.
			browser.fileHelper.setDirectoriesOnly(true);
			browser.browseTo(defaultDir);
			browser.addToolbar(BrowserToolbar.Position.BTM_TOOLBAR, browser.toolbarView);
			return true;
		}
	};
}
