/*
 * Preference screen for the task manager: two preferences open a single-choice dialog that picks
 * the click or long-click action for task items, and changes to some settings are copied into
 * related keys. onCreate loads the preference XML, wraps the default SharedPreferences in
 * AppSettings, and registers this activity as the change listener, which onDestroy removes. The
 * dialog keeps its pending choice in selectedAction, which is cleared on each open and written
 * through AppSettings only when OK is pressed after an entry has been tapped.
 */
package com.valdaza.apps.task.manager.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.task.manager.receivers.BootReceiver;
import com.valdaza.apps.task.manager.util.AppSettings;

import app.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class TaskManagerPrefs extends PreferenceActivity implements OnPreferenceClickListener,
        OnSharedPreferenceChangeListener {

    private Preference clickPreference, longClickPreference;
    private SharedPreferences prefs;
    private AppSettings taskPrefs;

    private String selectedAction;

    /**
     * Click and long-click differ only in key, default value and title; for a long-click with
     * nothing stored, the value read is app_details_page, and any entry of actionValues equal to
     * it starts checked.
     */
    private void showActionDialog(boolean isLongClickAction) {
        List<AlertDialog.ListItem> items = new ArrayList<AlertDialog.ListItem>();
        String key = isLongClickAction ? "task_item_long_click_action" : "task_item_click_action";
        String defaultKey = isLongClickAction ? "app_details_page" : "app_actions_dialog";
        final String prefsText = taskPrefs.getString(key, defaultKey);
        int titleRes = isLongClickAction ? R.string.task_long_click_title : R.string.task_click_title;
        final String prefsKey = key;

        // Clearing this means pressing OK without tapping an entry keeps the stored value, and a
        // choice left from an earlier dialog cannot be saved.
        selectedAction = null;

        // Labels and values are paired by index, so actionLabels needs at least as many entries as
        // actionValues, and a tapped row index maps straight back to actionValues.
        for (int i = 0; i < AppSettings.actionValues.length; i++) {
            boolean isChecked = AppSettings.actionValues[i].equals(prefsText);
            AlertDialog.ListItem item = new AlertDialog.ListItem();
            item.text = getString(AppSettings.actionLabels[i]);
            item.checked = isChecked;
            items.add(item);
        }

        new AlertDialog.Builder(this).setCancelable(true).setTitle(titleRes)
                .setSingleChoiceItems(items, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, and it matches actionValues because the items
                        // were added in the same order.
                        selectedAction = AppSettings.actionValues[which];
                    }
                })
                .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectedAction == null)
                            return;
                        // Only a choice tapped in this dialog is written, and the dialog then
                        // closes.
                        taskPrefs.setString(prefsKey, selectedAction);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.task_manager_prefs);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        taskPrefs = new AppSettings(prefs);
        PreferenceScreen screen = getPreferenceScreen();
        // These are the same keys showActionDialog reads and writes; both must exist in the XML,
        // since listeners are set on them without a null check.
        clickPreference = screen.findPreference("task_item_click_action");
        longClickPreference = screen.findPreference("task_item_long_click_action");
        // Registration is paired with the unregister in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);
        clickPreference.setOnPreferenceClickListener(this);
        longClickPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Compared by identity with the two stored preferences; any other preference returns
        // false, leaving it to default handling.
        if (preference == clickPreference) {
            showActionDialog(false);
            return true;
        } else if (preference == longClickPreference) {
            showActionDialog(true);
            return true;
        }
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The general setting is copied into the main task list's own key; for example, turning it
        // off stores false under main_task_list__show_system_processes.
        if (key.equals("show_system_processes_in_task_manager")) {
            boolean showSystem = taskPrefs.getBoolean(key, true);
            taskPrefs.setBoolean("main_task_list__show_system_processes", showSystem);
        }
        // Any change to this key, to either value, makes BootReceiver update its state from this
        // context.
        if (key.equals("apply_minfree_atboot"))
            BootReceiver.updateReceiverState(this);
    }
}
