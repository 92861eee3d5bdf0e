package com.valdaza.apps.task.manager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jrummyapps.rominstaller.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.SharedPrefs;
import shared.apps.common.task.manager.options.TaskListOptions;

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

    /** The task list whose look this keeps ("listName__" keys); null for the plain settings. */
    private String listName;

    public AppSettings(Context context) {
        super(context);
    }

    public AppSettings(Context context, String listName) {
        super(context);
        this.listName = listName;
    }

    public void saveOptions(TaskListOptions options) {
        prefs.edit().putString(listName + "__background", options.background.name())
                .putString(listName + "__layout", options.layout.name())
                .putBoolean(listName + "__tint_icons", options.tintIcons)
                .putBoolean(listName + "__show_details", options.showDetails).commit();
    }

    public TaskListOptions loadOptions() {
        TaskListOptions options = new TaskListOptions();
        options.background = TaskListOptions.Background.valueOf(getString(listName + "__background", options.background.name()));
        options.layout = TaskListOptions.Layout.valueOf(getString(listName + "__layout", options.layout.name()));
        options.tintIcons = getBoolean(listName + "__tint_icons", options.tintIcons);
        options.showDetails = getBoolean(listName + "__show_details", options.showDetails);
        return options;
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
