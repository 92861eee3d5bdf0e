/*
 * Builds the rows of one app's actions menu and starts the action the user picks. actions decides
 * which action ids fit, from whether the app is installed and whether a backup exists. setAppInfo
 * inflates one row per id, then a final Play details row. Each id is a string resource that serves
 * both as the row's text and as the action code passed to AppActions.
 */
package lib.apps.core.app.manager.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.activities.MarketDetailsActivity;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.util.ArrayList;
import java.util.List;

import lib.common.core.apps.manager.actions.AppActions;
import lib.common.core.apps.manager.util.BackupPaths;

/** The actions menu of one app: one row per app action that fits it, and its Play details. */
public class AppDetailsMenu {

    private final Activity activity;
    private final ViewGroup menu;
    private AppInfo appInfo;

    public AppDetailsMenu(Activity activity, ViewGroup menu) {
        this.activity = activity;
        this.menu = menu;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        ViewGroup list = (ViewGroup) menu.findViewById(R.id.am_details_actions);
        // Old rows are removed first, so calling setAppInfo again replaces the menu instead of
        // appending to it.
        list.removeAllViews();
        for (final int action : actions(activity, appInfo)) {
            TextView row = (TextView) activity.getLayoutInflater().inflate(R.layout.am_menu_row, list, false);
            row.setText(action);
            row.setOnClickListener(v -> run(activity, action, appInfo));
            list.addView(row);
        }
        TextView market = (TextView) activity.getLayoutInflater().inflate(R.layout.am_menu_row, list, false);
        market.setText(R.string.am_market_details);
        // Reads the appInfo field when the row is clicked and sends its package name under the
        // package_name extra.
        market.setOnClickListener(v -> activity.startActivity(new Intent(activity, MarketDetailsActivity.class)
                .putExtra("package_name", this.appInfo.packageName)));
        list.addView(market);
    }

    /** The app actions that fit an app, as its details menu lists them. */
    public static List<Integer> actions(Context context, AppInfo app) {
        List<Integer> actions = new ArrayList<Integer>();
        // An APK file, or an app flagged as not installed, gets no installed-app actions. For
        // example, an uninstalled APK with no backup yields an empty list, which leaves only the
        // Play details row.
        boolean installed = !app.isApkFile() && !app.notInstalled;
        // A backup counts when the backup APK exists at the path BackupPaths builds from the
        // default preferences, the system flag and the package name.
        boolean backedUp = BackupPaths.getApkFile(android.preference.PreferenceManager.getDefaultSharedPreferences(context),
                app.isSystemApp(), app.packageName).exists();
        if (installed) {
            actions.add(R.string.am_action_backup);
            actions.add(R.string.am_action_uninstall);
            actions.add(R.string.am_action_clear_cache);
            actions.add(R.string.am_action_clear_data);
            actions.add(app.applicationInfo.enabled ? R.string.am_action_freeze : R.string.am_action_defrost);
            actions.add(app.isSystemApp() ? R.string.am_action_convert_to_user : R.string.am_action_convert_to_system);
            // Moving between phone and SD card is offered only to user apps. An installed system
            // app therefore gets eleven installed-app actions and a user app twelve.
            if (!app.isSystemApp()) {
                boolean external = (app.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
                actions.add(external ? R.string.am_action_move_to_phone : R.string.am_action_move_to_sdcard);
            }
            actions.add(R.string.am_action_fix_permissions);
            actions.add(R.string.am_action_zipalign);
            actions.add(R.string.am_action_link_google_play);
            actions.add(R.string.am_action_break_google_play);
            actions.add(R.string.am_action_force_auto_updates);
        }
        // Restore and delete backups appear when a backup file exists or when the entry itself is
        // a backup.
        if (backedUp || app.isBackup()) {
            actions.add(R.string.am_action_restore);
            actions.add(R.string.am_action_delete_backups);
        }
        return actions;
    }

    /** Starts one app action on one app. */
    public static void run(Context context, int action, AppInfo appInfo) {
        // The action call takes a list, so the single app is wrapped in one.
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        apps.add(appInfo);
        AppActions.startAction(context, action, apps);
        Toast.makeText(context, context.getString(action) + ": "
                + appInfo.applicationInfo.loadLabel(context.getPackageManager()), Toast.LENGTH_SHORT).show();
    }
}
