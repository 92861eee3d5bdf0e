/*
 * Settings screen for the app manager: onCreate loads the preference layout, keeps references to
 * six clickable preferences and routes their clicks through onPreferenceClick to dialogs or other
 * activities. Dialogs read and write values through the settings handler.
 * onSharedPreferenceChanged then reacts to stored changes by gating locked checkbox features,
 * refreshing the package receiver, or pushing a new pager transition to the running main activity.
 * The fields backupFolder, marketAccount and selectedAction hold dialog choices between the moment
 * a row is picked and the moment OK saves it. The change listener is registered in onCreate and
 * removed in onDestroy.
 */
package com.valdaza.apps.app.manager.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.receivers.PackageReceiver;
import com.valdaza.apps.task.manager.util.AppSettings;
import com.valdaza.file.manager.browser.FileBrowser;
import com.valdaza.file.manager.browser.BrowserDialog;
import com.valdaza.file.manager.browser.OnExitListener;
import com.valdaza.file.manager.widget.BrowserToolbar;
import com.safedk.android.utils.Logger;

import app.dialog.AlertDialog;

import lib.apps.core.app.manager.controllers.AppList;
import shared.apps.common.app.manager.options.AppListOptions;
import lib.common.core.apps.manager.support.Analytics;
import shared.apps.common.app.manager.prefs.AppListPrefs;
import shared.apps.common.app.manager.util.AppManagerUtils;
import lib.apps.common.tasks.manager.views.TaskList;
import shared.apps.common.task.manager.options.TaskListOptions;
import lib.apps.common.billing.purchases.PurchaseHandler;
import shared.ui.res.ThemeResources;
import shared.widget.message.MessageBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppManagerPreferences extends PreferenceActivity
    implements Preference.OnPreferenceClickListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Every read and write of preferences in this class goes through this handler; its getPrefs
   * result is the store the change listener is registered on.
   */
  private PurchaseHandler settings;
  private Context context;
  /**
   * Loaded in onCreate and replaced only when the folder browser confirms a different path; it is
   * both the browser's starting directory and the preference summary.
   */
  private String backupFolder;
  /**
   * Pending choice in the account dialog; null means no account other than the saved one is
   * picked.
   */
  private String marketAccount;
  /**
   * Pending choice in the click action dialog; reset to null each time that dialog opens.
   */
  private String selectedAction;

  /**
   * Found by key in onCreate; onPreferenceClick matches a clicked preference against these six by
   * reference.
   */
  private Preference listStylePref;
  private Preference cloudBackupPref;
  private Preference backupFolderPref;
  private Preference marketAccountPref;
  private Preference clickActionPref;
  private Preference longClickActionPref;

  /**
   * Reads the stored effect name, falling back to Tablet, and rebuilds the main activity's pager;
   * nothing happens when no main activity instance exists. A stored name that matches no
   * TransitionEffect constant makes valueOf throw IllegalArgumentException.
   */
  private void updateTransitionEffect() {
    AppManagerActivity activity = AppManagerActivity.getInstance();
    if (activity != null) {
      activity.setupViewPager(
              JazzyViewPager.TransitionEffect.valueOf(settings.getString("app_list_transition_effect",
                  JazzyViewPager.TransitionEffect.Tablet.toString())));
    }
  }

  /**
   * The three arrays below are parallel: position i gives the title, summary and icon of one
   * style, and that same position is what gets stored as app_list_style.
   */
  private void showListStyleDialog() {
    final String[] styles = new String[] {
        "Style 1",
        "Style 2",
        "Style 3",
        "Style 4",
        "Style 5",
        "Style 6",
        "Style 7",
    };
    final String[] styleSummaries = new String[] {
        "Simple list 1",
        "Simple list 2",
        "Detailed list 1",
        "Detailed list 2",
        "Simple grid",
        "Detailed grid 1",
        "Detailed grid 2",
    };
    final int[] styleIcons = new int[] {
        R.drawable.am_style_simple_list,
        R.drawable.am_style_simple_list,
        R.drawable.am_style_detailed_list,
        R.drawable.am_style_detailed_list,
        R.drawable.am_style_simple_grid,
        R.drawable.am_style_detailed_grid,
        R.drawable.am_style_detailed_grid
    };
    List<AlertDialog.ListItem> items = new ArrayList<AlertDialog.ListItem>();
    Resources res = context.getResources();
    // With nothing saved, index 5 is used, so the row Style 6 / Detailed grid 1 starts checked.
    int selectedIndex = settings.getInt("app_list_style", 5);
    for (int i = 0; i < styles.length; i++) {
      Drawable icon = res.getDrawable(styleIcons[i]);
      items.add(new AlertDialog.ListItem(icon, styleSummaries[i], styles[i],
          selectedIndex == i));
    }
    new AlertDialog.Builder(context, ThemeResources.dialogTheme)
        .setTitle(R.string.am_list_style_title)
        .setSingleChoiceItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // New option objects are built on every pick, so any field a case leaves unset keeps
            // the default of a freshly constructed options object rather than the previous style's
            // value.
            AppListOptions appOptions = new AppListOptions();
            TaskListOptions taskOptions = new TaskListOptions();

            switch (which) {
              case 0: // Style 1
                appOptions.background = AppListOptions.Background.Transparent;
                appOptions.layout = AppListOptions.Layout.Simple_List;
                appOptions.showDetails = false;
                appOptions.showCheckBoxes = false;
                appOptions.showSize = false;
                appOptions.tintIcons = false;

                taskOptions.background = TaskListOptions.Background.Transparent;
                taskOptions.layout = TaskListOptions.Layout.Simple_List;
                taskOptions.tintIcons = false;
                taskOptions.showDetails = false;
                break;

              case 1: // Style 2
                appOptions.background = AppListOptions.Background.Gradient;
                appOptions.layout = AppListOptions.Layout.Simple_List;
                appOptions.showDetails = false;
                appOptions.showCheckBoxes = false;
                appOptions.showSize = false;
                appOptions.tintIcons = true;

                taskOptions.background = TaskListOptions.Background.Gradient;
                taskOptions.layout = TaskListOptions.Layout.Simple_List;
                taskOptions.tintIcons = true;
                taskOptions.showDetails = false;
                break;

              case 2: // Style 3
                appOptions.background = AppListOptions.Background.Transparent;
                appOptions.layout = AppListOptions.Layout.Detailed_List;
                appOptions.showDetails = true;
                appOptions.showCheckBoxes = false;
                appOptions.showSize = true;
                appOptions.tintIcons = false;

                taskOptions.background = TaskListOptions.Background.Transparent;
                taskOptions.layout = TaskListOptions.Layout.Detailed_List;
                taskOptions.tintIcons = false;
                taskOptions.showDetails = true;
                break;

              case 3: // Style 4
                appOptions.background = AppListOptions.Background.Gradient;
                appOptions.layout = AppListOptions.Layout.Detailed_List;
                appOptions.showDetails = true;
                appOptions.showCheckBoxes = false;
                appOptions.showSize = true;
                appOptions.tintIcons = false;

                taskOptions.background = TaskListOptions.Background.Gradient;
                taskOptions.layout = TaskListOptions.Layout.Detailed_List;
                taskOptions.tintIcons = false;
                taskOptions.showDetails = true;
                break;

              // Grid cases set only background, layout and tint; details, checkboxes and size stay
              // at their constructor defaults.
              case 4: // Style 5
                appOptions.background = AppListOptions.Background.Transparent;
                appOptions.layout = AppListOptions.Layout.Simple_Grid;
                appOptions.tintIcons = false;

                taskOptions.background = TaskListOptions.Background.Transparent;
                taskOptions.layout = TaskListOptions.Layout.Simple_Grid;
                taskOptions.tintIcons = false;
                break;

              case 5: // Style 6
                appOptions.background = AppListOptions.Background.Gradient;
                appOptions.layout = AppListOptions.Layout.Detailed_Grid;
                appOptions.tintIcons = true;

                taskOptions.background = TaskListOptions.Background.Gradient;
                taskOptions.layout = TaskListOptions.Layout.Detailed_Grid;
                taskOptions.tintIcons = true;
                break;

              case 6: // Style 7
                appOptions.background = AppListOptions.Background.Transparent;
                appOptions.layout = AppListOptions.Layout.Detailed_Grid;
                appOptions.tintIcons = false;

                taskOptions.background = TaskListOptions.Background.Transparent;
                taskOptions.layout = TaskListOptions.Layout.Detailed_Grid;
                taskOptions.tintIcons = false;
                break;
            }

            // The same app options are saved for both the main app list and the backup list, so
            // those two always share a style; the task list gets its own options.
            AppListPrefs app = new AppListPrefs(context, "main_app_list");
            app.saveOptions(appOptions);
            AppSettings task = new AppSettings(context,
                "main_task_list");
            task.saveOptions(taskOptions);
            AppListPrefs backup = new AppListPrefs(context, "main_backup_list");
            backup.saveOptions(appOptions);

            // Lists that are already on screen are updated in place; a null lookup means that list
            // does not exist yet and will read the saved options later.
            AppList appList = AppList.findByName("main_app_list");
            AppList backupList =
                AppList.findByName("main_backup_list");
            TaskList taskList =
                TaskList.getInstance();

            if (appList != null) {
              appList.setOptions(appOptions);
            }
            if (taskList != null) {
              taskList.setOptions(taskOptions);
            }
            if (backupList != null) {
              backupList.setOptions(appOptions);
            }

            // The tapped position is saved, so reopening the dialog checks the same row; for
            // example tapping the third row saves 2, which selects Detailed list 1 next time.
            AppManagerPreferences.this.settings.putInt("app_list_style", which);
            dialog.dismiss();
          }
        })
        .setPositiveButton(R.string.am_close, AlertDialog.dismissListener)
        .show();
  }

  /**
   * Opens a directory-only file browser inside a dialog, starting at the current backup folder,
   * and saves the folder shown when Select is pressed.
   */
  private void showBackupFolderDialog() {
    final File backupFolderFile = new File(backupFolder);
    // The folder is created first so the browser has an existing directory to open; the result of
    // mkdirs is not checked.
    if (!backupFolderFile.exists())
      backupFolderFile.mkdirs();
    View view = View.inflate(this, R.layout.dialog_fb_without_options, null);
    ViewGroup container = (ViewGroup) view.findViewById(R.id.main_f_b_window);
    final FileBrowser browser = new FileBrowser(this, container);
    BrowserDialog builder = new BrowserDialog(browser);
    builder.setListStyle(FileBrowser.ListStyle.SIMPLE_LISTVIEW);
    builder.setShowToolbar(true);
    builder.setShowBottomBar(true);
    // Limits the browser to directories, since only a folder can be chosen here.
    browser.fileHelper.setDirectoriesOnly(true);
    builder.setShowFileOptions(false);
    builder.setShowHidden(false);
    builder.setBackButtonMode("exit_on_second_attempt");
    builder.setRememberPath(true);
    builder.setToolbarActions(new BrowserToolbar.Action[] {
            BrowserToolbar.Action.GO_HOME, BrowserToolbar.Action.UP_DIR,
            BrowserToolbar.Action.GO_BACK, BrowserToolbar.Action.GO_FRWD,
            BrowserToolbar.Action.JUMP_TO_DIR, BrowserToolbar.Action.BOOKMARKS,
            BrowserToolbar.Action.EXIT});
    builder.apply();

    // The dialog is not cancelable, so it closes only through its buttons, the browser's own exit,
    // or not at all on Back, which the key listener hands to the browser.
    final AlertDialog dialog = new AlertDialog.Builder(this)
        .setCancelable(false)
        .setView(view)
        .setNegativeButton(android.R.string.cancel, AlertDialog.dismissListener)
        .setPositiveButton(R.string.am_select, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Comparison is by string equality; confirming the folder already saved writes nothing
            // and leaves the summary as it was.
            if (!browser.currentPath.equals(backupFolder)) {
              backupFolder = browser.currentPath;
              settings.putString("backup_folder", backupFolder);
              backupFolderPref.setSummary(backupFolder);
              updateTransitionEffect();
            }
            dialog.dismiss();
          }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back key navigates inside the browser instead of closing the dialog
            if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && !event.isCanceled()) {
              browser.handleBack();
              return true;
            }
            return false;
          }
        })
        .show();
    // Attached after show so the listener can close the dialog created above when the browser's
    // exit action is used.
    browser.setOnExitListener(new OnExitListener() {
      @Override
      public void onExit() {
        dialog.dismiss();
      }
    });
    browser.toolbarView.setEnabled(true);
    // Browsing starts only after all browser options have been applied, so the first listing
    // already uses them.
    browser.browseTo(backupFolder);
    browser.addToolbar(BrowserToolbar.Position.BTM_TOOLBAR,
        browser.toolbarView);
  }

  /**
   * Lists device accounts in a single-choice dialog with the saved one checked, and saves a
   * different pick under market_account when OK is pressed.
   */
  private void showMarketAccountDialog() {
    final String currentAccount =
        settings.getString("market_account", "");
    // Cleared on every opening so a pick from an earlier dialog cannot be saved by this one.
    marketAccount = null;
    final List<AlertDialog.ListItem> accountItems = new ArrayList<AlertDialog.ListItem>();
    for (Account a : AccountManager.get(context).getAccounts()) {
      // Only accounts whose type starts with the com.google prefix are offered.
      if (a.type.startsWith("com.google")) {
        String name = a.name;
        accountItems.add(new AlertDialog.ListItem(name, name.equals(currentAccount)));
      }
    }
    AlertDialog dialog = new AlertDialog.Builder(context, ThemeResources.dialogTheme)
        .setTitle(R.string.am_market_account_title)
        .setSingleChoiceItems(accountItems,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                String account = accountItems.get(which).text;
                // Picking the already saved account disables OK and clears marketAccount.
                if (!account.equals(currentAccount)) {
                  ((AlertDialog) dialog).getPositiveButton().setEnabled(true);
                  marketAccount = account;
                } else {
                  ((AlertDialog) dialog).getPositiveButton().setEnabled(false);
                  marketAccount = null;
                }
              }
            })
        .setNegativeButton(android.R.string.cancel, AlertDialog.dismissListener)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // OK is only enabled after a differing account was tapped, which is also when
            // marketAccount is non-null, so this writes that account.
            dialog.dismiss();
            settings.putString("market_account",
                marketAccount);
          }
        })
        .create();
    // Saving is only possible once a different account has been picked
    dialog.getPositiveButton().setEnabled(false);
    dialog.show();
  }

  /**
   * titles and values are parallel arrays: row i shows the string for titles[i] and picking it
   * saves values[i] under the click or long click key.
   */
  private void showItemActionDialog(final boolean longClick) {
    final String settingKey = longClick ? "app_item_long_click_action"
        : "app_item_click_action";
    final int titles[] = AppListPrefs.ACTION_TITLES;
    final String preferenceValues[] = AppListPrefs.ACTION_VALUES;
    List<AlertDialog.ListItem> items = new ArrayList<AlertDialog.ListItem>();
    // Without a saved value, a long click defaults to app_details_page and a plain click to
    // app_actions_dialog; the matching row starts checked.
    final String defaultAction = longClick ? "app_details_page"
        : "app_actions_dialog";
    final String currentAction = settings.getString(settingKey, defaultAction);
    int title = longClick ? R.string.am_long_click_action_title
        : R.string.am_click_action_title;
    selectedAction = null;
    for (int i = 0; i < preferenceValues.length; i++) {
      boolean selected = preferenceValues[i].equals(currentAction);
      AlertDialog.ListItem item = new AlertDialog.ListItem();
      item.text = getString(titles[i]);
      item.checked = selected;
      items.add(item);
    }
    new AlertDialog.Builder(context, ThemeResources.dialogTheme)
        .setCancelable(true)
        .setTitle(title)
        .setSingleChoiceItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Only records the pick; nothing is stored until OK.
            AppManagerPreferences.this.selectedAction = preferenceValues[which];
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // When no row was tapped since opening, selectedAction is still null and OK returns
            // before saving, so the stored action stays unchanged.
            if (selectedAction == null)
              return;
            settings.putString(settingKey, selectedAction);
            dialog.dismiss();
          }
        })
        .show();
  }

  /** Starts the given activity, logging the call and ignoring a null intent. */
  public static void safedkStartActivity(PreferenceActivity activity,
      Intent intent) {
    // A fixed debug line is logged on every call, including ones with a null intent, which are
    // then dropped without starting anything.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/preference/PreferenceActivity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be inflated before any findPreference call below, or those lookups would
    // find nothing.
    addPreferencesFromResource(R.xml.app_manager_preferences);
    settings = new PurchaseHandler(this);
    context = this;
    SharedPreferences prefs = settings.getPrefs();
    backupFolder = AppManagerUtils.getBackupFolder(prefs);
    // Registered here and removed in onDestroy, so preference changes are handled only while this
    // screen exists.
    prefs.registerOnSharedPreferenceChangeListener(this);
    PreferenceScreen screen = getPreferenceScreen();
    listStylePref = screen.findPreference("app_list_style");
    cloudBackupPref = screen.findPreference("cloud_backup_settings");
    backupFolderPref = screen.findPreference("backup_folder");
    marketAccountPref = screen.findPreference("market_account");
    clickActionPref = screen.findPreference("app_item_click_action");
    longClickActionPref = screen.findPreference("app_item_long_click_action");
    backupFolderPref.setSummary(backupFolder);
    // When the install location cannot be set, the restore location list stays visible but is
    // disabled.
    if (!AppManagerUtils.canSetInstallLocation()) {
      ListPreference backupLocationFlag = (ListPreference) screen
          .findPreference("app_restore_location_flag");
      backupLocationFlag.setEnabled(false);
    }
    listStylePref.setOnPreferenceClickListener(this);
    cloudBackupPref.setOnPreferenceClickListener(this);
    backupFolderPref.setOnPreferenceClickListener(this);
    marketAccountPref.setOnPreferenceClickListener(this);
    clickActionPref.setOnPreferenceClickListener(this);
    longClickActionPref.setOnPreferenceClickListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Item id 1 is the one onOptionsItemSelected maps to the tutorial screen.
    menu.add(0, 1, 0, R.string.am_tutorial)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
            | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    settings.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 1:
        safedkStartActivity(this, new Intent(this, Tutorial.class));
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onPreferenceClick(Preference pref) {
    // Each branch opens a dialog or another settings activity and returns true to mark the click
    // as handled.
    if (pref == listStylePref) {
      showListStyleDialog();
      return true;
    } else if (pref == cloudBackupPref) {
      safedkStartActivity(this, new Intent(this, CloudBackupPreferences.class));
      return true;
    } else if (pref == backupFolderPref) {
      showBackupFolderDialog();
      return true;
    } else if (pref == marketAccountPref) {
      showMarketAccountDialog();
      return true;
    } else if (pref == clickActionPref) {
      showItemActionDialog(false);
      return true;
    } else if (pref == longClickActionPref) {
      showItemActionDialog(true);
      return true;
    }
    // Any other preference falls through to the default handling.
    return false;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // These two checkboxes are gated: turning one on without the feature available is undone.
    if (key.equals("backup_on_install")
        || key.equals("delete_on_uninstall")) {
      boolean val = prefs.getBoolean(key, false);
      if (val && !AppManagerUtils.isFeatureAvailable(this)) {
        // The stored value and the on-screen checkbox are both reset to false and the locked
        // feature is reported; otherwise, when a checkbox is turned off or the feature is
        // available, the package receiver state is refreshed to match.
        settings.putBoolean(key, false);
        Analytics.reportLockedFeature(this);
        CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen()
            .findPreference(key);
        pref.setChecked(false);
      } else {
        PackageReceiver.updateReceiverState(context);
      }
    } else if (key.equals("app_list_transition_effect")) {
      // A new transition effect is applied at once to the running main activity's pager.
      updateTransitionEffect();
    } else if (key.equals("use_custom_fonts_in_app_manager")) {
      // Font changes are not applied here; only a message asking for a restart is shown.
      MessageBar.makeText(this,
          "Restart the app for changes to take effect.",
          MessageBar.defaultStyle).show();
    }
  }
}
