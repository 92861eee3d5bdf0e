/*
 * Makes an AppList drive one hub page: it binds to the page's view, stores its settings under a
 * list name and loads at once. The hub activity calls the handle and onActivity methods to pass
 * its own callbacks to AppList's matching methods.
 */
package lib.core.apps.manager.ui.lists;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lib.apps.core.app.manager.controllers.AppList;

/** The hub's page of installed apps: an AppList in the page's view, loaded at once. */
public class AppListFragment extends AppList {

    public AppListFragment(Activity activity, View page) {
        this(activity, page, "main_app_list");
    }

    protected AppListFragment(final Activity activity, View page, String name) {
        super(activity);
        // Views are bound before the name is set and refresh runs, so loading has a place to show
        // the apps.
        initViews(page);
        setName(name);
        setMenuListener(new MenuListener() {
            @Override
            public void onMenuChanged() {
                // Rebuilding the activity's menu lets the hub show this list's current menu items.
                activity.invalidateOptionsMenu();
            }
        });
        refresh();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void populateOptionsMenu(Menu menu) {
        onCreateOptionsMenu(menu);
    }

    public boolean handleOptionsItem(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    public void onActivityDestroy() {
        onDestroy();
    }

    public void onActivityPause() {
        onPause();
    }

    public void onActivityResume() {
        onResume();
    }
}
