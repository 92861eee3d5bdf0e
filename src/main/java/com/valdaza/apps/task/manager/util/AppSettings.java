package com.valdaza.apps.task.manager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jrummyapps.rominstaller.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.SharedPrefs;

/**
 * The task manager's settings: the item click actions, the boot options and the list of packages
 * killed at boot.
 */
public class AppSettings extends SharedPrefs {

    /** Actions a task item's click or long-click can run; parallel to {@link #actionLabels}. */
    public static final String[] actionValues = {
            "app_actions_dialog", "app_details_page", "kill_task", "switch_to_task"};
    public static final int[] actionLabels = {
            R.string.task_action_actions_dialog, R.string.task_action_details_page,
            R.string.task_action_kill, R.string.task_action_switch_to};

    private static final String BOOT_KILL_LIST = "boot_kill_list";

    public AppSettings(Context context) {
        super(context);
    }

    public AppSettings(SharedPreferences prefs) {
        super(prefs);
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /** Packages to kill at boot, in the order they were added. */
    public List<String> getBootKillList() {
        String list = getString(BOOT_KILL_LIST, "");
        return list.isEmpty() ? new ArrayList<String>()
                : new ArrayList<String>(Arrays.asList(list.split(",")));
    }

    public void setBootKillList(List<String> packages) {
        putString(BOOT_KILL_LIST, TextUtils.join(",", packages));
    }
}
