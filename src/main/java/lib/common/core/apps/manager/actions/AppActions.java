/*
 * Maps app action titles to AppActionService intents and picks the apps each action applies to.
 * startAction finds the title's index in actionStringIds and starts the service with the action
 * name at the same index in ACTIONS, passing the apps as a parcelable list. AppSelector filters
 * the installed apps by system, frozen and SD-card state, or hands back the backups for the
 * actions that work on backups.
 */
package lib.common.core.apps.manager.actions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.service.AppActionService;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The app actions by their titles, each started on a list of apps in the AppActionService. */
public class AppActions {

    /**
     * These titles run parallel to ACTIONS: both arrays hold 17 entries, and the title at index i
     * selects the action at index i. Adding an action means adding to both arrays at the same
     * position.
     */
    public static final int[] actionStringIds = {
            R.string.am_action_backup, R.string.am_action_restore, R.string.am_action_uninstall,
            R.string.am_action_clear_cache, R.string.am_action_clear_data, R.string.am_action_freeze,
            R.string.am_action_defrost, R.string.am_action_move_to_phone, R.string.am_action_move_to_sdcard,
            R.string.am_action_fix_permissions, R.string.am_action_zipalign, R.string.am_action_delete_backups,
            R.string.am_action_convert_to_system, R.string.am_action_convert_to_user,
            R.string.am_action_link_google_play, R.string.am_action_break_google_play,
            R.string.am_action_force_auto_updates };

    /**
     * These names are appended to the service's action prefix in startAction and must stay in the
     * same order as actionStringIds.
     */
    private static final String[] ACTIONS = {
            "BACKUP_APPS", "RESTORE_APPS", "UNINSTALL_APPS", "CLEAR_APP_CACHE", "CLEAR_APP_DATA",
            "FREEZE_APPS", "DEFROST_APPS", "MOVE_APPS_TO_PHONE", "MOVE_APPS_TO_SDCARD", "FIX_PERMISSIONS",
            "ZIPALIGN_APPS", "DELETE_APP_BACKUPS", "CONVERT_TO_SYSTEM_APPS", "CONVERT_TO_USER_APPS",
            "LINK_APPS_TO_GOOGLE_PLAY", "BREAK_GOOGLE_PLAY_LINKS", "FORCE_AUTO_UPDATES" };

    /**
     * A linear scan that starts nothing when the title is unknown. The loop has no break, so each
     * matching index starts one service. For example, am_action_freeze sits at index 5 and yields
     * the action ending in ACTION_FREEZE_APPS.
     */
    public static void startAction(Context context, int actionStringId, ArrayList<AppInfo> apps) {
        for (int i = 0; i < actionStringIds.length; i++) {
            if (actionStringIds[i] != actionStringId) continue;
            Intent service = new Intent(context, AppActionService.class);
            service.setAction("com.example.apps.app.manager.service.ACTION_" + ACTIONS[i]);
            // The service reads the apps from the "app_list" extra, so AppInfo must be parcelable.
            service.putParcelableArrayListExtra("app_list", apps);
            context.startService(service);
        }
    }

    /** Picks the apps an action applies to, from the installed apps and the backups. */
    public static class AppSelector {

        /**
         * Both lists are kept by reference, and getApps hands the backups list out as is.
         */
        private final List<AppInfo> installed, backups;

        public AppSelector(Context context, List<AppInfo> installed, List<AppInfo> backups) {
            this.installed = installed;
            this.backups = backups;
        }

        /**
         * Restore and delete-backups work on backups, so the backups list itself is returned
         * unfiltered; every other action filters the installed apps into a new list.
         */
        public Collection<AppInfo> getApps(int actionStringId) {
            if (actionStringId == R.string.am_action_restore || actionStringId == R.string.am_action_delete_backups)
                return backups;
            List<AppInfo> apps = new ArrayList<AppInfo>();
            for (AppInfo app : installed) {
                boolean system = app.isSystemApp();
                // A disabled application counts as frozen, which matches FreezeTask's pm disable.
                boolean frozen = !app.applicationInfo.enabled;
                // FLAG_EXTERNAL_STORAGE marks an app installed on the SD card.
                boolean onSdcard = (app.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
                boolean take;
                // The first matching branch wins. For example, freeze takes only enabled user
                // apps, so a disabled app or a system app is left out. Clear cache, fix
                // permissions and zipalign take every app. Every other action, such as backup,
                // uninstall or convert to system, takes only the non-system apps.
                if (actionStringId == R.string.am_action_defrost) take = frozen;
                else if (actionStringId == R.string.am_action_freeze) take = !frozen && !system;
                else if (actionStringId == R.string.am_action_convert_to_user) take = system;
                else if (actionStringId == R.string.am_action_move_to_phone) take = onSdcard;
                else if (actionStringId == R.string.am_action_move_to_sdcard) take = !onSdcard && !system;
                else if (actionStringId == R.string.am_action_clear_cache || actionStringId == R.string.am_action_fix_permissions
                        || actionStringId == R.string.am_action_zipalign) take = true;
                else take = !system;
                if (take) apps.add(app);
            }
            return apps;
        }
    }
}
