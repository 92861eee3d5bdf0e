/*
 * Hosts the app manager screen: a swiping pager of two or three pages (apps, tasks, and backups
 * once any backup exists), a left sliding menu and a right column of panels. onCreate builds the
 * menu and panel controllers and decides whether the backups page exists. It then wires the pager,
 * title indicator and page-change listener, and starts background initialization on a new thread.
 * Lifecycle, activity-result and options-menu callbacks are forwarded to whichever page fragments
 * PageFragments currently returns, each null-checked. Static fields expose the live activity and
 * whether initialization succeeded.
 */
package com.valdaza.apps.app.manager.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.JazzyViewPager.TransitionEffect;
import com.valdaza.apps.views.ViewUtils;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import app.dialog.AlertDialog;
import app.prefs.SharedPrefs;
import lib.core.apps.manager.ui.lists.AppListFragment;
import lib.core.apps.manager.ui.lists.BackupListFragment;
import lib.core.apps.manager.ui.lists.MenuController;
import lib.core.apps.manager.ui.pages.PageFragments;
import lib.apps.common.tasks.manager.views.SlidingPanel;
import lib.core.apps.tools.tasks.ui.TaskList;
import lib.apps.common.tasks.manager.views.TaskListPanel;
import lib.apps.common.tasks.manager.views.TaskMenu;
import lib.common.core.apps.manager.util.AppHelper;
import lib.common.core.apps.manager.util.BackupPaths;
import lib.core.apps.util.AppManagerInit;
import lib.res.R;

public class AppManagerActivity extends SlidingFragmentActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction.
	 */
	private static AppManagerActivity instance;
	
	// adjusts the sliding menu and the pages' action panels to the selected page
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override public void onPageScrollStateChanged(int state) {}
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {

			// The position argument is not used; the switch reads the pager's current item
			// instead, with 0 as the apps page, 1 as tasks and any other index as backups.
			SlidingMenu menu = AppManagerActivity.this.getSlidingMenu();
			
			switch (viewPager.getCurrentItem()) {
				case 0:
					// On the apps page only the left menu exists and it can be dragged open from
					// anywhere on screen.
					menu.setMode(SlidingMenu.LEFT);
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					AppListFragment abf = PageFragments.getAppListFragment();
					// Checked items survive a swipe away, so returning to a page with a selection
					// brings its action panel back.
					if (abf != null && abf.hasCheckedItems()) abf.getActionPanel().show();
					TaskList ati = PageFragments.getTaskList();
					if (ati != null) {
						// The off-screen task list gets the 30000 refresh interval, and its action
						// panel is hidden so it does not linger over another page.
						ati.setRefreshInterval(30000);
						if (ati.getActionPanel().isShowing()) {
							ati.getActionPanel().hide(true);
						}
					}
					break;
				case 1:
					// Both menus are enabled here, with the right one holding the panels. Margin
					// touch mode means only a drag from the edge opens a menu.
					menu.setMode(SlidingMenu.LEFT_RIGHT);
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					TaskList ati2 = PageFragments.getTaskList();
					if (ati2 != null) {
						// The task list is refreshed each time its page is selected.
						ati2.refresh();
						if (ati2.hasCheckedItems()) {
							ati2.getActionPanel().show();
						}
					}
					AppListFragment abf2 = PageFragments.getAppListFragment();
					if (abf2 != null && abf2.getActionPanel().isShowing()) {
						abf2.getActionPanel().hide(true);
					}
					AppListFragment mbf = PageFragments.getBackupListFragment();
					if (mbf != null && mbf.getActionPanel().isShowing()) {
						mbf.getActionPanel().hide(true);
					}
					break;
				default:
					menu.setMode(SlidingMenu.LEFT);
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					AppListFragment mbf2 = PageFragments.getBackupListFragment();
					if (mbf2 != null && mbf2.hasCheckedItems()) mbf2.getActionPanel().show();
					TaskList ati3 = PageFragments.getTaskList();
					if (ati3 != null) {
						ati3.setRefreshInterval(30000);
						if (ati3.getActionPanel().isShowing()) {
							ati3.getActionPanel().hide(true);
						}
					}
					break;
			}
			// Rebuilding the options menu makes onCreateOptionsMenu fill it for the newly selected
			// page. Below Honeycomb the call is deferred by 300 ms.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) new Handler().postDelayed(new Runnable() { @Override public void run() { invalidateOptionsMenu(); } }, 300); else invalidateOptionsMenu();
		}
	};
	
	/**
	 * The page count and titles come entirely from the titles array. Each page is built by
	 * PageFragments.newPage, whose callback hands the created view back so the JazzyViewPager can
	 * map it to its position.
	 */
	protected class TitlePagerAdapter extends FragmentPagerAdapter {
        
        private String[] titles;

        public TitlePagerAdapter(FragmentManager fm, String[] titles) {
        	super(fm);
            this.titles = titles;
        }
        
        /**
         * This is how the backups tab appears at runtime: the count grows from 2 to 3 and the
         * pager requests the new page.
         */
        public void setTitles(String[] titles) {
        	this.titles = titles;
        	notifyDataSetChanged();
        }

        @Override
        public int getCount() {
        	return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
        	// FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
        	return PageFragments.newPage(new PageFragments.PageViewCallback() { @Override public void onPageViewCreated(View view, int position) { viewPager.setObjectForPosition(view, position); } }, titles[position], position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	return titles[position];
        }
	}

	private JazzyViewPager viewPager;
	private TitlePagerAdapter pagerAdapter;
	private PageIndicator titleIndicator;
	
	/**
	 * Registered only while the backups page is missing. On the first backup-complete broadcast it
	 * adds the third title if the count is still 2, then unregisters itself, so it acts at most
	 * once.
	 */
	private BroadcastReceiver backupReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.example.apps.app.manager.actions.BACKUP_COMPLETE")) {
				if (pagerAdapter.getCount() == 2) pagerAdapter.setTitles(new String[] { getString(R.string.tab_apps), getString(R.string.tab_tasks), getString(R.string.tab_backups) });
				unregisterBackupReceiver();
			}
		}
		
	}; 
	
	/**
	 * Guards unregisterBackupReceiver, because unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	private boolean receiverRegistered;

	public AlertDialog loadingDialog;
	private static SharedPreferences preferences;
	public SlidingPanel toolsPanel;
	public TaskListPanel panelController;
	public MenuController menuController;
	public TaskMenu homePanel;


    public static boolean initialized;
    
    /**
     * Offers the result to every existing page fragment and to the menu controller; each one
     * decides whether the request code is its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	AppListFragment abf = PageFragments.getAppListFragment();
    	if (abf != null) abf.handleActivityResult(requestCode, resultCode, data);
    	TaskList ati = PageFragments.getTaskList();
    	if (ati != null) ati.handleActivityResult(requestCode, resultCode, data);
    	AppListFragment mbf = PageFragments.getBackupListFragment();
    	if (mbf != null) mbf.handleActivityResult(requestCode, resultCode, data);
    	if (menuController != null) menuController.handleActivityResult(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these come first.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manager);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key counts as a first run. The flag is cleared before the tutorial starts, so
		// it shows only once.
		if (preferences.getBoolean("am_first_time", true)) { // first time run
			new SharedPrefs(preferences).putBoolean("am_first_time", false);
			startActivity(new Intent(this, Tutorial.class));
		}
		
		AppManagerActivity.instance = this;
		
		// A shared loading dialog is created here but not shown; it is public for other code to
		// use.
		loadingDialog = new AlertDialog.Builder(this).setTitle(R.string.loading).setMessage(R.string.please_wait).setProgressText("").create();
		
		View menu = View.inflate(this, R.layout.app_manager_menu, null);
		View panels = View.inflate(this, R.layout.app_manager_panels, null);
		ActionBar ab = getSupportActionBar();
		SlidingMenu sm = getSlidingMenu();
		
		// The menu view becomes the left menu. The three panel objects all populate the same
		// panels view, which becomes the secondary (right) menu.
		menuController = new MenuController(this, menu);
		panelController = new TaskListPanel(this, panels);
		panelController.refresh();
		homePanel = new TaskMenu(this, panels);
		homePanel.initialize();
		toolsPanel = new SlidingPanel(this, panels);
		toolsPanel.setup();
		
		setBehindContentView(menu);
		setSlidingActionBarEnabled(true);
		
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setSecondaryMenu(panels);
		sm.setSecondaryShadowDrawable(R.drawable.shadow_right);

		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.behind_offset);
		// With a scale of 0.25 the menu behind scrolls a quarter of the distance the content
		// moves.
		sm.setBehindScrollScale(0.25f);
		sm.setMode(SlidingMenu.LEFT);
		
		ab.setDisplayHomeAsUpEnabled(true);
		
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// After the menu closes, the panels scroll view jumps back to the top for the next
				// opening.
				menuController.onMenuClosed();
				((ScrollView)panels.findViewById(R.id.panels_scroll)).fullScroll(ScrollView.FOCUS_UP);
			}
		});
		
		String[] titles;
		titles = new String[] { getString(R.string.tab_apps), getString(R.string.tab_tasks), getString(R.string.tab_backups) };
		// Until the first backup there is no backups tab; the backup receiver adds it.
		if (new AppHelper(this).getBackedUpApps(BackupPaths.getBackupDir(preferences), true).isEmpty()) {
			// Only the apps and tasks titles are kept, and the receiver is registered only in this
			// case.
			titles = new String[] { titles[0], titles[1] };
			IntentFilter filter = new IntentFilter("com.example.apps.app.manager.actions.BACKUP_COMPLETE");
			// From API 33 a receiver must declare whether it is exported. RECEIVER_NOT_EXPORTED
			// limits it to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(backupReceiver, filter, RECEIVER_NOT_EXPORTED); else registerReceiver(backupReceiver, filter);
			receiverRegistered = true;
		}
		
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		
		pagerAdapter = new TitlePagerAdapter(getSupportFragmentManager(), titles);
		// The stored effect name defaults to Standard. valueOf throws if the stored string is not
		// an enum constant name.
		setupViewPager(TransitionEffect.valueOf(preferences.getString("app_list_transition_effect", TransitionEffect.Standard.toString())));
		
		indicator.setViewPager(viewPager);
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
		
		titleIndicator = indicator;
		// The listener goes on the indicator rather than the pager, because TitlePageIndicator
		// takes the pager's listener slot and forwards events onward.
		indicator.setOnPageChangeListener(pageChangeListener);
		
		titleIndicator.setCurrentItem(0);
		// With at most three pages, a limit of 2 keeps every page's fragment alive whichever page
		// is shown.
		viewPager.setOffscreenPageLimit(2);
		
		// initialize App Manager
		Thread init = new Thread() {
            @Override
            public void run() {
                // Gives this worker thread a Looper, which any Handler created during init without
                // an explicit Looper needs.
                Looper.prepare();
                // The flag stays false until init returns, so readers must tolerate that window.
                AppManagerActivity.initialized = AppManagerInit.init(AppManagerActivity.this);
            }
        };
        init.start();
        
        // When the preference is set, the menu opens 300 ms after creation.
        if (preferences.getBoolean("show_slide_menu_on_start", false)) new Handler().postDelayed(new Runnable() { @Override public void run() { toggle(); } }, 300);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		TaskList appFrag;
		BackupListFragment backupFrag;
		AppListFragment restoreFrag;
		
		// The visible page's title is compared with the tab strings, so menu items come only from
		// the fragment owning that page. If that fragment does not exist, nothing is added.
		String currentTitle = getCurrentTitle();
		
		if (currentTitle.equals(getString(R.string.tab_apps))) {

			restoreFrag = PageFragments.getAppListFragment();
			if (restoreFrag != null) restoreFrag.populateOptionsMenu(menu);
		} else if (currentTitle.equals(getString(R.string.tab_tasks))) {

			appFrag = PageFragments.getTaskList();
			if (appFrag != null) appFrag.populateOptionsMenu(menu);
		} else if (currentTitle.equals(getString(R.string.tab_backups))) {

			backupFrag = PageFragments.getBackupListFragment();
			if (backupFrag != null) backupFrag.populateOptionsMenu(menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The index is always within the array, because the adapter's count is titles.length.
	 */
	public String getCurrentTitle() {
		return pagerAdapter.titles[viewPager.getCurrentItem()];
	}

	@Override
	public void onDestroy() {

		// Each page fragment is told that the activity is ending, the receiver is released and the
		// static instance is cleared.
		super.onDestroy();

		AppListFragment restoreFragment = PageFragments.getAppListFragment();
		TaskList backupFragment = null;
		BackupListFragment installFragment = PageFragments.getBackupListFragment();

		backupFragment = PageFragments.getTaskList();
		if (restoreFragment != null) restoreFragment.onActivityDestroy();
		if (backupFragment != null) backupFragment.onActivityDestroy();
		if (installFragment != null) installFragment.onActivityDestroy();

		unregisterBackupReceiver();
		AppManagerActivity.instance = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		TaskList appFrag;
		BackupListFragment backupFrag;
		AppListFragment restoreFrag;
		
		String currentTitle = getCurrentTitle();
		
		// The visible page's fragment gets the first chance at the item. Only unconsumed items
		// reach the switch below.
		if (currentTitle.equals(getString(R.string.tab_apps))) {

			restoreFrag = PageFragments.getAppListFragment();
			if (restoreFrag != null && restoreFrag.handleOptionsItem(item)) return true;
		} else if (currentTitle.equals(getString(R.string.tab_tasks))) {

			appFrag = PageFragments.getTaskList();
			if (appFrag != null && appFrag.handleOptionsItem(item)) return true;
		} else if (currentTitle.equals(getString(R.string.tab_backups))) {

			backupFrag = PageFragments.getBackupListFragment();
			if (backupFrag != null && backupFrag.handleOptionsItem(item)) return true;
		}
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home (up) button opens or closes the sliding menu.
			toggle();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {

		super.onPause();

		AppListFragment restoreFragment = PageFragments.getAppListFragment();
		TaskList backupFragment = null;

		AppListFragment installFragment = PageFragments.getBackupListFragment();
		backupFragment = PageFragments.getTaskList();

		if (restoreFragment != null) restoreFragment.onActivityPause();
		if (backupFragment != null) backupFragment.onActivityPause();
		if (installFragment != null) installFragment.onActivityPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		AppListFragment restoreFragment = PageFragments.getAppListFragment();
		TaskList backupFragment = null;

		AppListFragment installFragment = PageFragments.getBackupListFragment();
		backupFragment = PageFragments.getTaskList();


		if (restoreFragment != null) restoreFragment.onActivityResume();
		if (backupFragment != null) backupFragment.onActivityResume();
		if (installFragment != null) installFragment.onActivityResume();
		if (menuController != null) menuController.onActivityResume();
	}

	/**
	 * Safe to call repeatedly: the flag makes later calls no-ops. Both the receiver and onDestroy
	 * call it.
	 */
	private void unregisterBackupReceiver() {
		if (receiverRegistered) {
			unregisterReceiver(backupReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * Public so the transition effect can be changed later. It also re-attaches the adapter and
	 * sets a 14 dp gap between pages, converted to pixels.
	 */
	public void setupViewPager(TransitionEffect effect) {
    	viewPager.setTransitionEffect(effect);
        viewPager.setAdapter(pagerAdapter);
    	viewPager.setPageMargin(ViewUtils.dpToPx(getBaseContext(), 14));
	}

	public static AppManagerActivity getInstance() {
		return instance;
	}

	/**
	 * Logs the call and returns without starting anything when the intent is null. Otherwise it
	 * passes the intent and package tag to detectAdClick before starting the activity.
	 */
	public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		BrandSafetyUtils.detectAdClick(intent, "com.jeremyfeinstein.slidingmenu");
		activity.startActivity(intent);
	}

	/**
	 * Every touch is first reported with the same package tag, then dispatched normally. The
	 * superclass result decides whether the event is consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		DetectTouchUtils.activityOnTouch("com.jeremyfeinstein.slidingmenu", ev);

		return super.dispatchTouchEvent(ev);
	}
}
