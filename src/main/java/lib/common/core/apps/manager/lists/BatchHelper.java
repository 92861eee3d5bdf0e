/*
 * Shows the apps of one batch operation as a multiple-choice list added into the activity's
 * list_container, with every app checked when the list is set. The options menu's run item sends
 * the checked apps to AppActions.startAction under titleId and closes the activity. The other two
 * menu items check or uncheck every app. setAppList and setTitleId should be called before the
 * menu is created and used, because both the menu's title and the action come from titleId.
 */
package lib.common.core.apps.manager.lists;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.util.ArrayList;

import lib.common.core.apps.manager.actions.AppActions;

/**
 * The apps of one batch operation, all checked at first; the menu's item runs the operation's app
 * action on the checked ones.
 */
public class BatchHelper {

    /**
     * The menu item ids that handleOptionsItem switches on.
     */
    private static final int MENU_RUN = 1, MENU_SELECT_ALL = 2, MENU_SELECT_NONE = 3;

    private final Activity activity;
    private final ListView listView;
    private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private int titleId;

    /**
     * The activity's layout must already contain list_container, because the new ListView is added
     * into it here.
     */
    public BatchHelper(Activity activity) {
        this.activity = activity;
        listView = new ListView(activity);
        listView.setId(R.id.batch_app_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ((ViewGroup) activity.findViewById(R.id.list_container)).addView(listView);
    }

    /**
     * The labels are built in the same order as apps, so list position i always stands for
     * apps.get(i), which getCheckedApps relies on.
     */
    public BatchHelper setAppList(ArrayList<AppInfo> apps) {
        this.apps = apps;
        ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        for (AppInfo app : apps) labels.add(app.applicationInfo.loadLabel(activity.getPackageManager()));
        listView.setAdapter(new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_list_item_multiple_choice, labels));
        // This must follow setAdapter, because item checks refer to the adapter's positions.
        setAllChecked(true);
        return this;
    }

    /**
     * The id serves both as the run item's title and as the action id given to
     * AppActions.startAction.
     */
    public BatchHelper setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    private void setAllChecked(boolean checked) {
        for (int i = 0; i < apps.size(); i++) listView.setItemChecked(i, checked);
    }

    public ArrayList<AppInfo> getCheckedApps() {
        ArrayList<AppInfo> checked = new ArrayList<AppInfo>();
        // Checked positions are mapped back to AppInfo through the same index.
        for (int i = 0; i < apps.size(); i++) if (listView.isItemChecked(i)) checked.add(apps.get(i));
        return checked;
    }

    public void createOptionsMenu(Menu menu) {
        // The run item always shows in the action bar, with its text.
        menu.add(0, MENU_RUN, 0, titleId).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, MENU_SELECT_ALL, 0, R.string.am_menu_select_all);
        menu.add(0, MENU_SELECT_NONE, 0, R.string.batch_select_none);
    }

    public boolean handleOptionsItem(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_RUN:
                ArrayList<AppInfo> checked = getCheckedApps();
                // With nothing checked, the item is consumed and the screen stays open.
                if (checked.isEmpty()) return true;
                AppActions.startAction(activity, titleId, checked);
                // The activity closes right after the service is started.
                activity.finish();
                return true;
            case MENU_SELECT_ALL:
                setAllChecked(true);
                return true;
            case MENU_SELECT_NONE:
                setAllChecked(false);
                return true;
        }
        // Other item ids are left for the caller to handle.
        return false;
    }

    /**
     * Called on resume; this helper has nothing to restart.
     */
    public void resume() {
    }

    /**
     * This helper starts no activity for a result, so it never consumes one.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
