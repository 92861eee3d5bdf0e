/*
 * Stores an app list's look in shared preferences under keys prefixed by the list name plus two
 * underscores, so each list keeps its own settings. For example, main_app_list keeps its layout
 * under main_app_list__layout. Enums are stored by name and read back with valueOf. Defaults come
 * from a fresh AppListOptions.
 */
package shared.apps.common.app.manager.prefs;

import android.content.Context;

import com.jrummyapps.rominstaller.R;

import app.prefs.SharedPrefs;
import shared.apps.common.app.manager.options.AppListOptions;

/** An app list's stored look, under "listName__" keys; and the item actions a tap can run. */
public class AppListPrefs extends SharedPrefs {

    /** The item click actions; ACTION_TITLES[i] names ACTION_VALUES[i]. */
    public static final int[] ACTION_TITLES = {
            R.string.am_item_action_dialog, R.string.am_item_action_details, R.string.am_item_action_check};
    /**
     * Must keep the same length and order as ACTION_TITLES, since the two are matched by index.
     */
    public static final String[] ACTION_VALUES = {"app_actions_dialog", "app_details_page", "check_app"};

    private final String listName;

    public AppListPrefs(Context context, String listName) {
        super(context);
        this.listName = listName;
    }

    public void saveOptions(AppListOptions options) {
        // commit writes synchronously, so the options are on disk when this returns.
        prefs.edit().putString(listName + "__background", options.background.name())
                .putString(listName + "__layout", options.layout.name())
                .putBoolean(listName + "__show_details", options.showDetails)
                .putBoolean(listName + "__show_checkboxes", options.showCheckBoxes)
                .putBoolean(listName + "__show_size", options.showSize)
                .putBoolean(listName + "__tint_icons", options.tintIcons).commit();
    }

    public AppListOptions loadOptions() {
        AppListOptions options = new AppListOptions();
        // valueOf throws IllegalArgumentException if the stored name is not a constant of the
        // enum.
        options.background = AppListOptions.Background.valueOf(getString(listName + "__background", options.background.name()));
        options.layout = AppListOptions.Layout.valueOf(getString(listName + "__layout", options.layout.name()));
        options.showDetails = getBoolean(listName + "__show_details", options.showDetails);
        options.showCheckBoxes = getBoolean(listName + "__show_checkboxes", options.showCheckBoxes);
        options.showSize = getBoolean(listName + "__show_size", options.showSize);
        options.tintIcons = getBoolean(listName + "__tint_icons", options.tintIcons);
        return options;
    }
}
