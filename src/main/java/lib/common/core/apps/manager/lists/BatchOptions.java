/*
 * Defines the batch operations and supplies the apps for each. Groups sort action titles into the
 * batch menu's entries, Types names two of the operation types, and AppProvider builds an
 * AppActions.AppSelector once from the installed apps and the backups and then answers every type
 * from it.
 */
package lib.common.core.apps.manager.lists;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.util.ArrayList;
import java.util.List;

import lib.common.core.apps.manager.actions.AppActions;
import lib.common.core.apps.manager.util.AppHelper;
import lib.common.core.apps.manager.util.BackupPaths;

/**
 * The batch operations: each type is an app action (its title id), run on the apps it applies to;
 * the groups are the batch menu's entries.
 */
public class BatchOptions {

    /**
     * There are nine groups, and each holds action title ids that AppActions also lists.
     */
    public static class Groups {
        public static final int[] GROUP_1 = {R.string.am_action_backup};
        public static final int[] GROUP_2 = {R.string.am_action_restore};
        public static final int[] GROUP_3 = {R.string.am_action_uninstall};
        public static final int[] GROUP_4 = {R.string.am_action_clear_cache, R.string.am_action_clear_data};
        public static final int[] GROUP_5 = {R.string.am_action_freeze, R.string.am_action_defrost};
        public static final int[] GROUP_6 = {R.string.am_action_move_to_phone, R.string.am_action_move_to_sdcard};
        public static final int[] GROUP_7 = {R.string.am_action_fix_permissions, R.string.am_action_zipalign,
                R.string.am_action_delete_backups};
        public static final int[] GROUP_8 = {R.string.am_action_convert_to_system, R.string.am_action_convert_to_user};
        public static final int[] GROUP_9 = {R.string.am_action_link_google_play, R.string.am_action_break_google_play,
                R.string.am_action_force_auto_updates};
    }

    /**
     * Both types are the system and user conversion actions.
     */
    public static class Types {
        public static final int PREMIUM_TYPE_1 = R.string.am_action_convert_to_system;
        public static final int PREMIUM_TYPE_2 = R.string.am_action_convert_to_user;
    }

    /** The apps of each type, from the installed apps and the backups, read once. */
    public static class AppProvider {

        private final Activity activity;
        private AppActions.AppSelector selector;

        public AppProvider(Activity activity) {
            this.activity = activity;
        }

        /**
         * The selector is created on the first call, so installed apps and backups are read once
         * per provider, and later types reuse those lists even if apps change in the meantime.
         */
        public List<AppInfo> getApps(int typeId) {
            if (selector == null) {
                AppHelper helper = new AppHelper(activity);
                // The backup folder comes from the default shared preferences.
                selector = new AppActions.AppSelector(activity, helper.getInstalledApps(), helper.getBackedUpApps(
                        BackupPaths.getBackupDir(PreferenceManager.getDefaultSharedPreferences(activity)), true));
            }
            // A fresh copy is returned because, for restore and delete-backups, the selector hands
            // out its own backups list; without the copy, changes by the caller would alter later
            // results.
            return new ArrayList<AppInfo>(selector.getApps(typeId));
        }
    }
}
