/*
 * Shows the running tasks in a ListView and acts on them. load() cancels the previous TaskLoader,
 * builds a new one from this list's ignore list and system-process setting, and on finish refills
 * the TaskAdapter and notifies both listeners. Taps and long presses look up an action string in
 * the default shared preferences and dispatch it through runAction. Kills run on a worker thread
 * and post their list removals to the main-looper handler. The most recently built list stays
 * reachable through getInstance() until its release(), and resume() reloads only after a pause().
 */
package lib.apps.common.tasks.manager.views;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.task.manager.activities.TaskManagerPrefs;
import com.valdaza.apps.task.manager.receivers.BootReceiver;
import com.valdaza.apps.task.manager.service.FloatingTaskManager;
import com.valdaza.apps.task.manager.types.Task;
import com.valdaza.apps.task.manager.util.AppSettings;
import com.valdaza.apps.task.manager.util.ProcessKiller;
import com.valdaza.apps.task.manager.util.TaskLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.AlertDialog;
import shared.apps.common.task.manager.options.TaskListOptions;
import wei.mark.standout.StandOutWindow;

/**
 * The list of running tasks: loads them, shows icon, label, type and memory, runs the click and
 * long-click actions (actions dialog, app details, kill, switch to) and its options menu. Its own
 * settings are kept under "prefix__name" keys.
 */
public class TaskList {

    /**
     * Notified after every load or kill, and also when the actions dialog toggles a task's
     * boot-list entry.
     */
    public interface TaskChangeListener {
        void onTaskChanged();
    }

    /**
     * Notified only through listChanged, so after loads and kills but not after boot-list toggles.
     */
    public interface TaskListListener {
        void onTaskListChanged();
    }

    /**
     * The ViewGroup constructor uses this prefix, so every list built that way shares the same
     * "prefix__name" keys.
     */
    public static final String DEFAULT_PREFIX = "main_task_list";
    /**
     * Ids start at Menu.FIRST and are matched in handleMenuItem; each menu item's id is its
     * constant.
     */
    private static final int MENU_REFRESH = Menu.FIRST, MENU_KILL_ALL = Menu.FIRST + 1,
            MENU_FLOATING = Menu.FIRST + 2, MENU_SETTINGS = Menu.FIRST + 3;
    /**
     * handleActivityResult acts only on results that carry this request code, which showDetails
     * sets.
     */
    private static final int REQUEST_DETAILS = 0x7a5c;

    /**
     * Shared by all lists and bound to the main looper, so kill threads can change the adapter and
     * views on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String prefix;
    private final SharedPreferences settings;
    private final ListView listView;
    private final View loadingView, emptyView;
    private final TaskAdapter adapter;
    private TaskChangeListener taskChangeListener;
    private TaskListListener taskListListener;
    /**
     * The loader of the newest load; it is cancelled before the next load and in release().
     */
    private TaskLoader loader;
    /**
     * floatingWindow turns the actions dialog into an overlay window; paused makes the next
     * resume() reload.
     */
    private boolean floatingWindow, paused;
    private TaskListOptions options;

    /** The task list made last, for the settings to restyle. */
    private static TaskList instance;

    /**
     * Returns null before any list is built and after the last-built list is released.
     */
    public static TaskList getInstance() {
        return instance;
    }

    /**
     * Looks for the list, loading and empty views inside the activity's content view.
     */
    public TaskList(Activity activity, String prefix) {
        this(activity, activity.findViewById(android.R.id.content), prefix);
    }

    public TaskList(Context context, ViewGroup taskView) {
        this(context, taskView, DEFAULT_PREFIX);
    }

    /**
     * The adapter must exist before setOptions, which calls notifyDataSetChanged, and options must
     * be set before any row is drawn because getView reads them.
     */
    private TaskList(Context context, View root, String prefix) {
        this.context = context;
        this.prefix = prefix;
        // Default preferences are shared by the whole app; only keys built with prefix are kept
        // apart per list, while the click-action keys below carry no prefix and are read by every
        // list.
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        listView = root.findViewById(R.id.task_list);
        loadingView = root.findViewById(R.id.task_list_loading);
        emptyView = root.findViewById(R.id.task_list_empty);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
        setOptions(new AppSettings(context, prefix).loadOptions());
        // The last-constructed list replaces any earlier one in the static field.
        instance = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a stored value the tap opens the actions dialog; runAction also sends
                // any unknown string there.
                runAction(settings.getString("task_item_click_action", "app_actions_dialog"),
                        adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                runAction(settings.getString("task_item_long_click_action", "app_details_page"),
                        adapter.getItem(position));
                // Returning true consumes the long press, so it is not also handled as a tap.
                return true;
            }
        });
    }

    /**
     * Sets the background to a gradient or clears it, then redraws the rows so the tintIcons and
     * showDetails changes show at once.
     */
    public void setOptions(TaskListOptions options) {
        this.options = options;
        listView.setBackground(options.background == TaskListOptions.Background.Gradient
                ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff2a2a2a, 0xff0d0d0d}) : null);
        adapter.notifyDataSetChanged();
    }

    public TaskListOptions getOptions() {
        return options;
    }

    public SharedPreferences getSettings() {
        return settings;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setTaskChangeListener(TaskChangeListener listener) {
        taskChangeListener = listener;
    }

    public void setTaskListListener(TaskListListener listener) {
        taskListListener = listener;
    }

    public void setFloatingWindow(boolean floatingWindow) {
        this.floatingWindow = floatingWindow;
    }

    public int getCount() {
        return adapter.getCount();
    }

    /**
     * The empty view shows only when not loading and the adapter has no items; for example, a
     * finished load with 0 tasks shows it, while during a load only the loading view shows.
     */
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(!loading && adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * With no listener, onLoadFinished hides the loading view itself.
     */
    public void load() {
        load(null);
    }

    /** Reloads the tasks; the listener hears the progress, then the list shows the results. */
    public void load(final TaskLoader.LoadListener listener) {
        // On the first load the list hides this app's own process.
        if (!settings.getBoolean(prefix + "__created_default_ignore_list", false)) {
            // One-time seeding: the app's own package becomes the whole ignore list and the flag
            // is set in the same synchronous commit, so the read below sees it and later edits are
            // never overwritten.
            settings.edit().putString(prefix + "__ignore_list", context.getPackageName())
                    .putBoolean(prefix + "__created_default_ignore_list", true).commit();
        }
        // Only the newest loader is kept in the field, so the earlier one is cancelled here while
        // it can still be reached.
        if (loader != null) loader.cancel();
        setLoading(true);
        // TextUtils.split cuts the stored string at commas, for example "a.b,c.d" becomes [a.b,
        // c.d]; an empty string gives an empty array and so an empty list.
        List<String> ignoreList = Arrays.asList(TextUtils.split(settings.getString(prefix + "__ignore_list", ""), ","));
        // System processes are listed unless this list's flag has been stored as false.
        loader = new TaskLoader(context, settings.getBoolean(prefix + "__show_system_processes", true), ignoreList);
        loader.load(new TaskLoader.LoadListener() {
            @Override
            public void onLoadCount(int totalCount) {
                if (listener != null) listener.onLoadCount(totalCount);
            }

            @Override
            public void onStart() {
                if (listener != null) listener.onStart();
            }

            @Override
            public void onLoadProgress(int totalCount, int numLoaded, Task task) {
                if (listener != null) listener.onLoadProgress(totalCount, numLoaded, task);
            }

            @Override
            public void onLoadFinished(List<Task> results) {
                // The results replace the adapter's whole content. Only when no listener was given
                // is the loading view hidden here; listChanged then fires in both cases.
                adapter.clear();
                adapter.addAll(results);
                if (listener != null) listener.onLoadFinished(results);
                else setLoading(false);
                listChanged();
            }
        });
    }

    /**
     * The task-change listener is told before the list listener; either may be null.
     */
    private void listChanged() {
        if (taskChangeListener != null) taskChangeListener.onTaskChanged();
        if (taskListListener != null) taskListListener.onTaskListChanged();
    }

    public void addMenuItems(Menu menu) {
        menu.add(0, MENU_REFRESH, 0, R.string.task_menu_refresh);
        // "Kill all" appears only if the list holds tasks at the moment the menu is built.
        if (!adapter.isEmpty()) menu.add(0, MENU_KILL_ALL, 0, R.string.task_menu_kill_all);
        menu.add(0, MENU_FLOATING, 0, R.string.task_menu_floating);
        menu.add(0, MENU_SETTINGS, 0, R.string.task_menu_settings);
    }

    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_REFRESH:
                load();
                return true;
            case MENU_KILL_ALL:
                // System tasks are left out; for example, of 5 tasks with 2 flagged isSystem, 3
                // are passed to kill.
                List<Task> tasks = new ArrayList<Task>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (!adapter.getItem(i).isSystem) tasks.add(adapter.getItem(i));
                }
                kill(tasks);
                return true;
            case MENU_FLOATING:
                // Starts the floating task manager through StandOut's show intent with its default
                // window id.
                context.startService(StandOutWindow.getShowIntent(context, FloatingTaskManager.class, StandOutWindow.DEFAULT_ID));
                return true;
            case MENU_SETTINGS:
                context.startActivity(new Intent(context, TaskManagerPrefs.class));
                return true;
        }
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes return false, so the host can pass the result to someone else.
        if (requestCode != REQUEST_DETAILS) return false;
        // The app may have been stopped or removed from its details page.
        load();
        return true;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Reloads only when pause() came first; a resume without a prior pause does nothing, and the
     * flag is reset either way.
     */
    public void resume() {
        if (paused) load();
        paused = false;
    }

    /**
     * Cancels any load and empties the list. The static reference is dropped only if it still
     * points here, so releasing an older list leaves a newer one reachable.
     */
    public void release() {
        if (loader != null) loader.cancel();
        adapter.clear();
        if (instance == this) instance = null;
    }

    /**
     * Any string other than the three matched here, including "app_actions_dialog", opens the
     * actions dialog.
     */
    private void runAction(String action, Task task) {
        if (action.equals("app_details_page")) {
            showDetails(task);
        } else if (action.equals("kill_task")) {
            kill(Arrays.asList(task));
        } else if (action.equals("switch_to_task")) {
            switchTo(task);
        } else {
            showActionsDialog(task);
        }
    }

    /**
     * The item order fixes the meaning of which: 0 switch to, 1 kill, 2 details page, 3 boot-list
     * toggle. inBootList is read when the dialog opens, so both the fourth label and the toggle
     * follow the state seen then.
     */
    private void showActionsDialog(final Task task) {
        final AppSettings appSettings = new AppSettings(settings);
        final List<String> bootList = appSettings.getBootKillList();
        final boolean inBootList = bootList.contains(task.packageName);
        String[] items = {context.getString(R.string.task_action_switch_to),
                context.getString(R.string.task_action_kill),
                context.getString(R.string.task_action_details_page),
                context.getString(inBootList ? R.string.task_action_boot_list_remove : R.string.task_action_boot_list_add)};
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(task.getLabel(context.getPackageManager()))
                .setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) switchTo(task);
                        else if (which == 1) kill(Arrays.asList(task));
                        else if (which == 2) showDetails(task);
                        else {
                            // The edited list is saved, the task's flag is flipped so its row
                            // gains or loses the boot-list note, and the boot receiver state is
                            // updated to match.
                            if (inBootList) bootList.remove(task.packageName);
                            else bootList.add(task.packageName);
                            appSettings.setBootKillList(bootList);
                            task.isInBootList = !inBootList;
                            BootReceiver.updateReceiverState(context);
                            adapter.notifyDataSetChanged();
                            if (taskChangeListener != null) taskChangeListener.onTaskChanged();
                        }
                    }
                }).create();
        // When shown from the floating window, the dialog gets an overlay window type,
        // TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before; this has to happen
        // before show().
        if (floatingWindow) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        }
        dialog.show();
    }

    /**
     * The details activity is named by a class string and gets the package name and the Task as
     * extras.
     */
    private void showDetails(Task task) {
        Intent intent = new Intent().setClassName(context, "com.valdaza.apps.app.manager.activities.AppInfoActivity")
                .putExtra("package_name", task.packageName).putExtra("task_info", task);
        try {
            // From an Activity the page is opened for a result, so handleActivityResult reloads on
            // return; other contexts need FLAG_ACTIVITY_NEW_TASK and get no result back.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_DETAILS);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException e) {
            // If no activity matches the class name, a toast is shown instead.
            Toast.makeText(context, R.string.task_no_details, Toast.LENGTH_SHORT).show();
        }
    }

    private void switchTo(Task task) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(task.packageName);
        // Packages with no launch intent cannot be brought forward; a toast tells the user so.
        if (intent == null) {
            Toast.makeText(context, R.string.task_cannot_switch, Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Kills the tasks' packages as root, off the main thread; the killed ones leave the list. */
    private void kill(final List<Task> tasks) {
        new Thread("TaskKiller") {
            @Override
            public void run() {
                final List<Task> killed = new ArrayList<Task>();
                for (Task task : tasks) {
                    // Only tasks whose killPackage call returns true are collected; failed ones
                    // stay in the list.
                    if (ProcessKiller.killPackage(context, false, task.packageName)) killed.add(task);
                }
                // The adapter and views are changed only on the main thread, through the shared
                // handler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Task task : killed) adapter.remove(task);
                        // This also recomputes the empty view, so killing the last task shows it.
                        setLoading(false);
                        listChanged();
                    }
                });
            }
        }.start();
    }

    /**
     * Backed by its own new ArrayList, which clear, addAll and remove act on.
     */
    private class TaskAdapter extends ArrayAdapter<Task> {

        TaskAdapter() {
            super(context, R.layout.task_list_item, new ArrayList<Task>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, inflating only when convertView is null.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.task_list_item, parent, false);
            Task task = getItem(position);
            ImageView icon = (ImageView) view.findViewById(R.id.task_icon);
            icon.setImageDrawable(task.getIcon(context));
            if (options.tintIcons) icon.setColorFilter(0x550099cc); else icon.clearColorFilter();
            // With showDetails off the details line is hidden, though its text is still filled
            // below.
            view.findViewById(R.id.task_details).setVisibility(options.showDetails ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.task_label)).setText(task.getLabel(context.getPackageManager()));
            // The details line is the type label followed by " · " parts added only when they
            // apply; for example, resident 0, private dirty above 0 and not in the boot list gives
            // "type · private-dirty text".
            String details = task.type.getLabel(context);
            long resident = task.getResidentBytes();
            if (resident > 0) details += " · " + Task.formatSize(context, resident);
            long privateDirty = task.getPrivateDirtyBytes((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (privateDirty > 0) details += " · " + context.getString(R.string.task_private_dirty, Task.formatSize(context, privateDirty));
            if (task.isInBootList) details += " · " + context.getString(R.string.task_in_boot_list);
            ((TextView) view.findViewById(R.id.task_details)).setText(details);
            return view;
        }
    }
}
