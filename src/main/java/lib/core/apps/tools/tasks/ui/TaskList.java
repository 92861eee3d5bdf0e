package lib.core.apps.tools.tasks.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import lib.apps.core.app.manager.controllers.AppList;

/**
 * The hub's page of running tasks: the task manager's list in the page, reloaded every
 * refresh interval while the page is off screen. Tasks are not checked, so the page never shows
 * an action panel.
 */
public class TaskList {

    private final lib.apps.common.tasks.manager.views.TaskList list;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            list.load();
            handler.postDelayed(this, refreshInterval);
        }
    };
    private int refreshInterval;
    private final AppList.ActionPanel actionPanel = new AppList.ActionPanel(null);

    public TaskList(Activity activity, ViewGroup page) {
        list = new lib.apps.common.tasks.manager.views.TaskList(activity, page);
        list.load();
    }

    public void setRefreshInterval(int ms) {
        refreshInterval = ms;
        handler.removeCallbacks(reload);
        handler.postDelayed(reload, ms);
    }

    /** Reloads now; the interval's reloads go on until the next refresh (the page is shown). */
    public void refresh() {
        handler.removeCallbacks(reload);
        list.load();
    }

    public boolean hasCheckedItems() {
        return false;
    }

    public AppList.ActionPanel getActionPanel() {
        return actionPanel;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        list.handleActivityResult(requestCode, resultCode, data);
    }

    public void populateOptionsMenu(Menu menu) {
        list.addMenuItems(menu);
    }

    public boolean handleOptionsItem(MenuItem item) {
        return list.handleMenuItem(item);
    }

    public void onActivityDestroy() {
        handler.removeCallbacks(reload);
        list.release();
    }

    public void onActivityPause() {
        list.pause();
    }

    public void onActivityResume() {
        list.resume();
    }
}
