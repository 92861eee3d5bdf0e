/*
 * Shows details for one app inside a sliding-menu activity. Its input is either an APK file URI in
 * the intent data, or extras carrying an AppInfo, a package name or PackageInfo, and an optional
 * task. onCreate resolves these into a name, a PackageInfo and an AppInfo, then tries three ways
 * to display the package. If none works, it falls back to the task or to a not-found view. The
 * menu behind the content gets the AppInfo when there is one. A one-time tutorial overlay is
 * offered when the options menu is created.
 */
package com.valdaza.apps.app.manager.activities;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.espian.showcaseview.ShowcaseView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;
import com.valdaza.apps.task.manager.types.Task;
import com.valdaza.apps.task.manager.util.TaskLoader;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import lib.apps.core.app.manager.details.AppDetailsHelper;
import lib.apps.core.app.manager.details.AppDetailsMenu;
import lib.apps.core.app.manager.icons.IconLoader;
import lib.apps.core.app.manager.util.PackageUtils;
import lib.common.core.apps.manager.util.AppHelper;
import lib.common.core.apps.manager.util.AppParseException;

import java.io.File;

public class AppInfoActivity extends SlidingActivity {

    private AppDetailsHelper packageHelper;
    private AppDetailsMenu detailsMenu;
    private SharedPreferences prefs;
    private ShowcaseView showcaseView;

    /**
     * Back presses and the home button check this, so the overlay blocks back and is closed before
     * the menu toggles.
     */
    private boolean isShowcaseShown() {
        if (showcaseView == null)
            return false;

        return showcaseView.isShown();
    }

    /**
     * Fills the details view, sets the action-bar title to the app label and the subtitle to the
     * version label, and returns false only for null.
     */
    private boolean showPackageInfo(PackageInfo packageInfo) {
        if (packageInfo == null)
            return false;

        packageHelper.showPackage(packageInfo);

        // The cached and loaded callbacks both set the icon, so whichever arrives later wins.
        IconLoader.load(this, new IconLoader.IconListener() {
            @Override
            public void onIconLoading(ApplicationInfo applicationInfo) {
            }

            @Override
            public void onIconCached(ApplicationInfo applicationInfo, Drawable icon) {
                getSupportActionBar().setIcon(icon);
            }

            @Override
            public void onIconLoaded(ApplicationInfo applicationInfo, Drawable icon) {
                getSupportActionBar().setIcon(icon);
            }
        }, packageInfo.applicationInfo);
        getSupportActionBar().setTitle(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
        getSupportActionBar().setSubtitle(getString(R.string.app_subtitle, PackageUtils.getVersionLabel(packageInfo)));

        return true;
    }

    /**
     * Same as showPackageInfo, except that an APK-backed AppInfo goes through showApk.
     */
    private boolean showAppInfo(final AppInfo appInfo) {
        if (appInfo == null)
            return false;

        if (appInfo.isApkFile()) {
            packageHelper.showApk(appInfo.packageInfo);
        } else {
            packageHelper.showPackage(appInfo.packageInfo);
        }

        IconLoader.load(this, new IconLoader.IconListener() {
            @Override
            public void onIconLoading(ApplicationInfo applicationInfo) {
            }

            @Override
            public void onIconCached(ApplicationInfo applicationInfo, Drawable icon) {
                getSupportActionBar().setIcon(icon);
            }

            @Override
            public void onIconLoaded(ApplicationInfo applicationInfo, Drawable icon) {
                getSupportActionBar().setIcon(icon);
            }
        }, appInfo.applicationInfo);
        getSupportActionBar().setTitle(appInfo.applicationInfo.loadLabel(getPackageManager()).toString());
        getSupportActionBar().setSubtitle(getString(R.string.app_subtitle, PackageUtils.getVersionLabel(appInfo.packageInfo)));

        return true;
    }

    /**
     * Any lookup failure, such as a package that is not installed, yields false, so the caller can
     * try its next fallback.
     */
    private boolean showPackageByName(String packageName) {
        if (packageName == null)
            return false;

        PackageManager packageManager = getPackageManager();
        try {
            return showPackageInfo(packageManager.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS));
        } catch (Exception e) {
            return false;
        }
    }

    private void setupSlidingMenu() {
        View detailsMenu = View.inflate(this, R.layout.app_details_menu, null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSlidingActionBarEnabled(true);
        this.detailsMenu = new AppDetailsMenu(this, (ViewGroup) detailsMenu);

        setBehindContentView(detailsMenu);
        setSlidingActionBarEnabled(true);

        SlidingMenu s = getSlidingMenu();
        s.setShadowWidthRes(R.dimen.shadow_width);
        s.setShadowDrawable(R.drawable.shadow);
        s.setBehindOffsetRes(R.dimen.behind_offset);
        // The behind view scrolls at a quarter of the content's speed. Full-screen touch mode lets
        // a swipe anywhere open the menu, and onCreate turns that off when there is no menu
        // content.
        s.setBehindScrollScale(0.25f);
        s.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    private void showTutorial() {
        // The content stays hidden under the tutorial. The hide listener brings it back and saves
        // the flag, so the tutorial appears only once.
        findViewById(R.id.app_info_content).setVisibility(View.GONE);

        String title = getString(R.string.am_details_tutorial_title);
        String message = getString(R.string.am_details_tutorial_message);

        ShowcaseView.ConfigOptions overrides = new ShowcaseView.ConfigOptions();
        overrides.hideOnClickOutside = false;

        showcaseView = ShowcaseView.insertShowcaseView(0, 0,
                this, title, message, overrides);
        showcaseView.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                findViewById(R.id.app_info_content).setVisibility(View.VISIBLE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("showed_app_details_tutorial", true);
                editor.commit();
            }
        });
    }

    private boolean shouldShowTutorial() {
        // True only on Ice Cream Sandwich or later, and only while the saved flag is unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return false;
        return prefs.getBoolean("showed_app_details_tutorial", false) == false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DetectTouchUtils.activityOnTouch("com.jeremyfeinstein.slidingmenu", event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (isShowcaseShown())
            return;

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_info);

        setupSlidingMenu();

        Uri data = getIntent().getData();
        // A non-null data path is treated as an APK file and takes priority over any extras.
        File apk = data == null || data.getPath() == null ? null : new File(data.getPath());
        Bundle args = getIntent().getExtras();

        // Extras are required only when no file was given. With a file, args may be null and are
        // never read.
        if (args == null && apk == null) {
            throw new RuntimeException("You must add the extras to load the app info.");
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        packageHelper = new AppDetailsHelper(this);

        boolean showApp = true, // false if no package info could be shown
                showSlidingMenu = true;
        String pkg = null;
        PackageInfo packageInfo = null;
        AppInfo appInfo = null;
        Task task = null;

        if (apk == null) {
            showSlidingMenu = args.getBoolean("show_sliding_menu", true);
            // An AppInfo extra supplies the name and PackageInfo together. Otherwise they come
            // from separate extras, and either may be missing.
            if (args.containsKey("app_info")) {
                appInfo = args.getParcelable("app_info");
                pkg = appInfo.packageName;
                packageInfo = appInfo.packageInfo;
                task = args.getParcelable("task_info");
            } else {
                pkg = args.getString("package_name");
                packageInfo = args.getParcelable("package_info");
                task = args.getParcelable("task_info");
            }
        } else {
            try {
                appInfo = AppHelper.getAppInfo(getPackageManager(), apk, PackageManager.GET_PERMISSIONS);
                packageInfo = appInfo.packageInfo;
                pkg = appInfo.packageName;
            } catch (AppParseException e) {
                finish();
                return;
            }
        }

        // The name is taken from PackageInfo when only that was passed, so the task and name
        // lookups still work.
        if (pkg == null && packageInfo != null) {
            pkg = packageInfo.packageName;
        }

        if (task == null && pkg != null)
            task = TaskLoader.loadTask(pkg);

        // The short-circuit order is AppInfo, then PackageInfo, then a lookup by name, and the
        // first that shows something wins. For example, extras with only package_name fail the
        // first two, since both return false on null.
        if (!(showAppInfo(appInfo) || showPackageInfo(packageInfo) || (pkg != null
                && showPackageByName(pkg)))) {
            showApp = false;
        }

        // Not-found is shown only when there is neither a package nor a task.
        if (!showApp && task == null) {
            packageHelper.clearPackage(); // No packageInfo was loaded
            packageHelper.showNotFound();
        }

        // When the display came from PackageInfo or a name lookup, the helper's current
        // PackageInfo is wrapped, so the menu still gets an AppInfo.
        if (showApp && appInfo == null)
            appInfo = new AppInfo(packageHelper.getPackageInfo());

        // A task is dropped for an APK file or an app flagged as not installed.
        if ((appInfo != null && task != null)
                && (appInfo.notInstalled || appInfo.isApkFile()))
            task = null;

        if (task != null) {
            packageHelper.showTask(task, !showApp);
            // With no package shown, the task also supplies the action-bar title and icon.
            if (!showApp) {
                packageHelper.clearPackage(); // No packageInfo was loaded
                getSupportActionBar().setTitle(task.getLabel(getPackageManager()));
                getSupportActionBar().setIcon(task.getIcon(this));
            }
        }

        if (appInfo != null && showSlidingMenu) {
            detailsMenu.setAppInfo(appInfo);
            packageHelper.detailsMenu = detailsMenu;
        } else {
            // Swiping is disabled, but the home button still toggles the menu.
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (shouldShowTutorial())
            showTutorial();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        packageHelper.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair, the framework does not call onBackPressed, so the first back-key press is
        // routed to it by hand. The key still goes on to the superclass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the tutorial if it is open, then opens or closes the sliding menu.
                if (isShowcaseShown()) {
                    showcaseView.hide();
                }
                toggle();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
