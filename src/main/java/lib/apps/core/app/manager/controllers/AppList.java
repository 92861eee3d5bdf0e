/*
 * Keeps the app list, the checked package names and a BaseAdapter over both. loadApps runs
 * queryApps and label loading on a worker thread, posts progress through a main-looper handler
 * that drops work once destroyed, sorts by label ignoring case and swaps the results in on the
 * main thread. initViews must run before loading, since setListShown uses its views. setName
 * registers the list in a static map, and onDestroy removes it. Subclasses override queryApps,
 * panelActions, runItemAction and openDetails to change the source and the taps.
 */
package lib.apps.core.app.manager.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.activities.AppInfoActivity;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.dialog.AlertDialog;
import app.prefs.SharedPrefs;
import lib.apps.core.app.manager.details.AppDetailsMenu;
import lib.apps.core.app.manager.hidden.HiddenPackages;
import lib.apps.core.app.manager.util.AppLoader;
import lib.common.core.apps.manager.actions.AppActions;
import lib.common.core.apps.manager.util.AppHelper;
import lib.apps.core.app.manager.util.PackageUtils;
import shared.apps.common.app.manager.options.AppListOptions;
import shared.apps.common.app.manager.prefs.AppListPrefs;

/**
 * A list of apps (layout app_list): a tap and a long press run the item actions saved in the
 * settings (by default the app's actions dialog and its details); the checked apps get the action
 * panel and the menu's app actions (run by AppActionService).
 */
public class AppList {

    public interface MenuListener {
        void onMenuChanged();
    }

    /** The bar of actions on the checked items, at the foot of a list (none: never shows). */
    public static class ActionPanel {
        private final View panel;

        public ActionPanel(View panel) {
            this.panel = panel;
        }

        public void show() {
            if (panel != null) panel.setVisibility(View.VISIBLE);
        }

        public boolean isShowing() {
            return panel != null && panel.getVisibility() == View.VISIBLE;
        }

        public void hide(boolean animate) {
            if (panel != null) panel.setVisibility(View.GONE);
        }
    }

    /**
     * Action item ids are MENU_ACTION plus the index in AppActions.actionStringIds, which keeps
     * them above the three fixed ids.
     */
    private static final int MENU_REFRESH = 101, MENU_SELECT_ALL = 102, MENU_ACTIONS = 103, MENU_ACTION = 200;

    protected final Activity activity;
    private final SharedPrefs preferences;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View root, progress;
    private ListView listView;
    private LinearLayout panel;
    private ActionPanel actionPanel;
    private final List<AppInfo> apps = new ArrayList<AppInfo>();
    /**
     * Holds package names rather than positions, so checks survive a reload; after a load,
     * retainAll drops the names of apps that are gone.
     */
    private final Set<String> checked = new LinkedHashSet<String>();
    private MenuListener menuListener;
    /**
     * Set while a load runs; onResume skips its redraw then.
     */
    private boolean loading;
    /**
     * Written on the main thread and read by the loader thread, hence volatile.
     */
    private volatile boolean destroyed;
    /**
     * The default look until setName or setOptions replaces it.
     */
    private AppListOptions options = new AppListOptions();

    /** The live lists by name (main_app_list, main_backup_list), for the settings to restyle. */
    private static final Map<String, AppList> named = new HashMap<String, AppList>();

    public static AppList findByName(String name) {
        // Returns null if no live list has that name.
        return named.get(name);
    }

    public AppList(Activity activity) {
        this.activity = activity;
        preferences = new SharedPrefs(activity);
    }

    public SharedPrefs getPreferences() {
        return preferences;
    }

    public Context getContext() {
        return activity;
    }

    /** Finds the list in the activity's content. */
    public void initViews() {
        initViews(activity.findViewById(android.R.id.content));
    }

    /** Finds the list in a view inflated from app_list. */
    public void initViews(View root) {
        this.root = root;
        listView = (ListView) root.findViewById(R.id.app_list);
        progress = root.findViewById(R.id.app_list_progress);
        panel = (LinearLayout) root.findViewById(R.id.app_list_actions);
        actionPanel = new ActionPanel(panel);
        listView.setEmptyView(root.findViewById(R.id.app_list_empty));
        listView.setAdapter(adapter);
        // The position indexes apps directly, the same list the adapter draws from.
        listView.setOnItemClickListener((parent, view, position, id) -> runItemAction(false, apps.get(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            runItemAction(true, apps.get(position));
            return true;
        });
        for (final int action : panelActions()) {
            Button button = new Button(activity);
            button.setText(action);
            button.setOnClickListener(v -> startAction(action));
            // Width 0 with weight 1 makes the buttons share the panel's width equally.
            panel.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // The panel starts hidden and shows only once something is checked.
        actionPanel.hide(false);
    }

    /** Names this list: it takes the look stored under the name and the settings can find it. */
    protected void setName(String name) {
        named.put(name, this);
        // Loads the look stored under the name and applies it at once.
        setOptions(new AppListPrefs(activity, name).loadOptions());
    }

    public void setOptions(AppListOptions options) {
        this.options = options;
        // setOptions may run before initViews, so the background is set only once the list view
        // exists.
        if (listView != null) {
            listView.setBackground(options.background == AppListOptions.Background.Gradient
                    ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff2a2a2a, 0xff0d0d0d}) : null);
        }
        adapter.notifyDataSetChanged();
    }

    public AppListOptions getOptions() {
        return options;
    }

    /** The actions of the panel: titles of AppActions. */
    protected int[] panelActions() {
        return new int[] { R.string.am_action_backup, R.string.am_action_uninstall, R.string.am_action_freeze };
    }

    /** The apps this list shows, read in the loading thread. */
    protected List<AppInfo> queryApps(int flags, boolean showHidden) {
        // Runs on the loader thread. Hidden packages are removed walking backwards, so a removal
        // never shifts the indices still to be visited.
        List<AppInfo> result = new AppHelper(activity).getInstalledApps();
        if (!showHidden) {
            Set<String> hidden = HiddenPackages.get(preferences);
            for (int i = result.size() - 1; i >= 0; i--)
                if (hidden.contains(result.get(i).packageName)) result.remove(i);
        }
        return result;
    }

    /** Runs the action the settings give a tap or a long press, one of AppListPrefs.ACTION_VALUES. */
    protected void runItemAction(boolean longClick, AppInfo app) {
        // Defaults: a tap opens the actions dialog and a long press opens the details page; any
        // unknown value also opens the dialog.
        String action = longClick ? preferences.getString("app_item_long_click_action", "app_details_page")
                : preferences.getString("app_item_click_action", "app_actions_dialog");
        if (action.equals("app_details_page")) openDetails(app);
        else if (action.equals("check_app")) toggleChecked(app);
        else showActionsDialog(app);
    }

    /** The actions that the app's details menu lists, in a dialog. */
    private void showActionsDialog(final AppInfo app) {
        // The chosen index maps back into the same actions list, which then runs the action.
        final List<Integer> actions = AppDetailsMenu.actions(activity, app);
        String[] items = new String[actions.size()];
        for (int i = 0; i < items.length; i++) items[i] = activity.getString(actions.get(i));
        new AlertDialog.Builder(activity).setTitle(app.applicationInfo.loadLabel(activity.getPackageManager()).toString())
                .setCancelable(true).setItems(items, (dialog, which) -> {
                    dialog.dismiss();
                    AppDetailsMenu.run(activity, actions.get(which), app);
                }).show();
    }

    protected void openDetails(AppInfo app) {
        activity.startActivity(new Intent(activity, AppInfoActivity.class).putExtra("app_info", app));
    }

    public View getView() {
        return root;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setListShown(boolean shown) {
        listView.setVisibility(shown ? View.VISIBLE : View.GONE);
        progress.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        setListShown(!loading);
    }

    /**
     * onStart runs on the caller's thread before the worker starts; everything after that reaches
     * the listener through post().
     */
    public void loadApps(final AppLoader.LoadListener listener, final int flags, final boolean showHidden) {
        setLoading(true);
        listener.onStart();
        new Thread(() -> {
            final List<AppInfo> loaded = queryApps(flags, showHidden);
            post(() -> listener.onSize(loaded.size()));
            final Map<String, String> labels = new HashMap<String, String>();
            for (int i = 0; i < loaded.size(); i++) {
                // Once destroyed, the worker stops early and posts no finish, so the list is never
                // swapped in.
                if (destroyed) return;
                final AppInfo app = loaded.get(i);
                // Each label is loaded once into a map keyed by package name, so the sort compares
                // stored strings instead of loading labels again.
                labels.put(app.packageName, app.applicationInfo.loadLabel(activity.getPackageManager()).toString());
                // Percent after each app, with integer division: for 3 apps it reports 33, 66,
                // 100. The loop runs only when the size is above 0, so it never divides by zero.
                final int percent = (i + 1) * 100 / loaded.size();
                post(() -> listener.onProgress(app, percent));
            }
            Collections.sort(loaded, (a, b) -> labels.get(a.packageName).compareToIgnoreCase(labels.get(b.packageName)));
            post(() -> {
                // apps changes only on the main thread, where the adapter and the click listeners
                // read it.
                apps.clear();
                apps.addAll(loaded);
                checked.retainAll(packages(apps));
                adapter.notifyDataSetChanged();
                listener.onFinished(loaded);
                setLoading(false);
            });
        }, "AppList").start();
    }

    /** Loads again, with no one listening. */
    public void refresh() {
        // No-op listener, flags 0 and showHidden false, so hidden packages are filtered out.
        loadApps(new AppLoader.LoadListener() {
            @Override public void onStart() {}
            @Override public void onSize(int size) {}
            @Override public void onProgress(AppInfo appInfo, int percent) {}
            @Override public void onFinished(List<AppInfo> appInfo) {}
        }, 0, false);
    }

    /**
     * Drops any runnable that runs after onDestroy; onDestroy also removes those still queued.
     */
    private void post(final Runnable r) {
        handler.post(() -> {
            if (!destroyed) r.run();
        });
    }

    private static Set<String> packages(List<AppInfo> list) {
        Set<String> result = new LinkedHashSet<String>();
        for (AppInfo app : list) result.add(app.packageName);
        return result;
    }

    public boolean hasCheckedItems() {
        return !checked.isEmpty();
    }

    public ActionPanel getActionPanel() {
        return actionPanel;
    }

    public ArrayList<AppInfo> getCheckedApps() {
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        // The result follows the list's order, not the order in which apps were checked.
        for (AppInfo app : apps) if (checked.contains(app.packageName)) result.add(app);
        return result;
    }

    public void toggleChecked(AppInfo app) {
        // remove returns false when the name was absent, and the name is then added, so each call
        // flips the check.
        if (!checked.remove(app.packageName)) checked.add(app.packageName);
        if (hasCheckedItems()) actionPanel.show(); else actionPanel.hide(true);
        adapter.notifyDataSetChanged();
        if (menuListener != null) menuListener.onMenuChanged();
    }

    protected void startAction(int actionStringId) {
        // The action gets the apps checked right now; the selection is then cleared and the panel
        // hidden.
        AppActions.startAction(activity, actionStringId, getCheckedApps());
        checked.clear();
        actionPanel.hide(true);
        adapter.notifyDataSetChanged();
        if (menuListener != null) menuListener.onMenuChanged();
    }

    public void onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.am_menu_refresh);
        menu.add(Menu.NONE, MENU_SELECT_ALL, Menu.NONE, R.string.am_menu_select_all);
        // The actions submenu is built only while something is checked.
        if (!hasCheckedItems()) return;
        SubMenu actions = menu.addSubMenu(Menu.NONE, MENU_ACTIONS, Menu.NONE, R.string.am_menu_actions);
        for (int i = 0; i < AppActions.actionStringIds.length; i++)
            actions.add(Menu.NONE, MENU_ACTION + i, Menu.NONE, AppActions.actionStringIds[i]);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == MENU_REFRESH) {
            refresh();
        } else if (id == MENU_SELECT_ALL) {
            // Checks every listed app; on an empty list nothing is checked and the panel stays
            // hidden.
            checked.addAll(packages(apps));
            if (hasCheckedItems()) actionPanel.show();
            adapter.notifyDataSetChanged();
            if (menuListener != null) menuListener.onMenuChanged();
        } else if (id >= MENU_ACTION && id < MENU_ACTION + AppActions.actionStringIds.length) {
            startAction(AppActions.actionStringIds[id - MENU_ACTION]);
        } else {
            // The submenu item itself counts as handled; any other id returns false.
            return id == MENU_ACTIONS;
        }
        return true;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestroy() {
        // destroyed is set first so the worker and pending posts stop. values().remove drops one
        // entry that maps to this list.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        named.values().remove(this);
    }

    public void onPause() {
    }

    public void onResume() {
        // Redraws on return only when no load is running and the views exist.
        if (!loading && root != null) adapter.notifyDataSetChanged();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions; no stable ids are reported.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) view = activity.getLayoutInflater().inflate(R.layout.am_app_item, parent, false);
            AppInfo app = apps.get(position);
            ImageView icon = (ImageView) view.findViewById(R.id.am_app_icon);
            icon.setImageDrawable(app.applicationInfo.loadIcon(activity.getPackageManager()));
            if (options.tintIcons) icon.setColorFilter(0x550099cc); else icon.clearColorFilter();
            // The detail line shows only when showDetails is on and the layout is one of the two
            // detailed kinds.
            boolean detailed = options.showDetails && (options.layout == AppListOptions.Layout.Detailed_List
                    || options.layout == AppListOptions.Layout.Detailed_Grid);
            view.findViewById(R.id.am_app_detail).setVisibility(detailed ? View.VISIBLE : View.GONE);
            // The checkbox shows when boxes are turned on for all rows, or always for a checked
            // app.
            view.findViewById(R.id.am_app_check).setVisibility(options.showCheckBoxes || checked.contains(app.packageName) ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.am_app_label)).setText(app.applicationInfo.loadLabel(activity.getPackageManager()));
            ((TextView) view.findViewById(R.id.am_app_detail)).setText(app.packageName + "  " + PackageUtils.getVersionLabel(app.packageInfo));
            ((CheckBox) view.findViewById(R.id.am_app_check)).setChecked(checked.contains(app.packageName));
            return view;
        }
    };
}
