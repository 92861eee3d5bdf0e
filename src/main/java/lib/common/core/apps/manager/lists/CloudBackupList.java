/*
 * Lists the app backups kept on one cloud service, with restore and delete for the checked items.
 * Subclasses supply sign-in and the listing task. loadBackups fetches the list and icons on a
 * worker thread and then fills the adapter on the UI thread, setting ready and rebuilding the
 * menu. The menu's restore and delete items send the checked apps to the service class under the
 * matching action. The activity must call release when it is torn down, so that a load finishing
 * later is ignored.
 */
package lib.common.core.apps.manager.lists;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.cloud.CloudApp;
import com.valdaza.apps.app.manager.cloud.CloudTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of the apps backed up on one cloud service (layout backup_list): loaded in the background
 * once signed in, checked items are restored or deleted by the service's backup service.
 */
public abstract class CloudBackupList {

    /**
     * The menu item ids that handleOptionsItem switches on.
     */
    private static final int RESTORE = 1, DELETE = 2, SELECT_ALL = 3, REFRESH = 4;

    /** True once the backups are listed: the options menu is shown then. */
    public boolean ready;
    protected final Activity activity;
    private final Class<?> service;
    private final String restoreAction, deleteAction;
    private final ListView list;
    private final TextView empty;
    private final ArrayAdapter<CloudApp> adapter;
    /**
     * Set only by release and read on the UI thread, so that a late load result is dropped.
     */
    private boolean released;

    /**
     * The activity's layout must contain android.R.id.list and android.R.id.empty; neither the
     * abstract methods nor the subclass fields are used here.
     */
    protected CloudBackupList(final Activity activity, Class<?> service, String restoreAction, String deleteAction) {
        this.activity = activity;
        this.service = service;
        this.restoreAction = restoreAction;
        this.deleteAction = deleteAction;
        list = activity.findViewById(android.R.id.list);
        empty = activity.findViewById(android.R.id.empty);
        // The empty view shows the loading, sign-in, error or no-backups text while the adapter
        // has no items.
        list.setEmptyView(empty);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // 48 dp converted to pixels and truncated: at density 1.5 this gives 72, and at density 2
        // it gives 96.
        final int iconSize = (int) (48 * activity.getResources().getDisplayMetrics().density);
        adapter = new ArrayAdapter<CloudApp>(activity, android.R.layout.simple_list_item_multiple_choice) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The simple_list_item_multiple_choice layout's root is a CheckedTextView.
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                CloudApp app = getItem(position);
                // Each row has two lines: the name, then the size and the date.
                view.setText(app.name + "\n" + app.getFormattedSize(activity) + "  " + app.getFormattedDate());
                Drawable icon = app.icon;
                // setCompoundDrawables draws using the drawable's own bounds, so they are set
                // here; a null icon leaves the row without one.
                if (icon != null) icon.setBounds(0, 0, iconSize, iconSize);
                view.setCompoundDrawables(icon, null, null, null);
                return view;
            }
        };
        list.setAdapter(adapter);
    }

    protected abstract boolean isLoggedIn();

    protected abstract void login();

    protected abstract CloudTask newTask();

    /** Asks for sign-in and says so while the list can't load. */
    protected void showSignIn() {
        ready = false;
        empty.setText(R.string.cloud_sign_in_unavailable);
        login();
    }

    /**
     * Without sign-in, the method asks for it and returns, and the list keeps its old items.
     */
    public void loadBackups() {
        if (!isLoggedIn()) {
            showSignIn();
            return;
        }
        empty.setText(R.string.loading);
        activity.setProgressBarIndeterminateVisibility(true);
        // The task is created on the calling thread and used only by the worker thread.
        final CloudTask task = newTask();
        new Thread(() -> {
            List<CloudApp> apps = new ArrayList<CloudApp>();
            String error = null;
            try {
                // Listing and icon loading run off the UI thread.
                apps = task.listApps();
                for (CloudApp app : apps) app.getIcon(activity);
            } catch (IOException e) {
                error = e.getMessage();
            }
            // These copies are needed because the lambda can only capture effectively final
            // values.
            final List<CloudApp> loaded = apps;
            final String failure = error;
            activity.runOnUiThread(() -> {
                // After release the result is dropped and the views are left as they are.
                if (released) return;
                adapter.clear();
                adapter.addAll(loaded);
                // Old checks refer to old positions, so they are cleared along with the items.
                list.clearChoices();
                // The error text is seen only if no apps were loaded, since the empty view is
                // hidden otherwise.
                if (failure != null) empty.setText(failure);
                else empty.setText(R.string.cloud_no_backups);
                activity.setProgressBarIndeterminateVisibility(false);
                ready = true;
                // The menu is rebuilt so it can appear now that ready is true.
                activity.invalidateOptionsMenu();
            });
        }, "CloudBackupList").start();
    }

    public void createOptionsMenu(Menu menu) {
        menu.add(0, RESTORE, 0, R.string.am_action_restore);
        menu.add(0, DELETE, 0, R.string.delete);
        menu.add(0, SELECT_ALL, 0, R.string.am_menu_select_all);
        menu.add(0, REFRESH, 0, R.string.am_menu_refresh);
    }

    public boolean handleOptionsItem(MenuItem item) {
        switch (item.getItemId()) {
            case RESTORE:
            case DELETE:
                ArrayList<CloudApp> checked = new ArrayList<CloudApp>();
                // Checked positions are turned into the adapter's apps before anything is removed.
                for (int i = 0; i < adapter.getCount(); i++) if (list.isItemChecked(i)) checked.add(adapter.getItem(i));
                if (checked.isEmpty()) {
                    // With nothing checked, the user is told and no service is started.
                    Toast.makeText(activity, R.string.cloud_nothing_selected, Toast.LENGTH_SHORT).show();
                    return true;
                }
                boolean delete = item.getItemId() == DELETE;
                // Both actions start the same service class with the checked apps in "CLOUD_APPS";
                // only the action string differs.
                activity.startService(new Intent(activity, service).setAction(delete ? deleteAction : restoreAction)
                        .putParcelableArrayListExtra("CLOUD_APPS", checked));
                if (delete) {
                    // Deleted items leave the list at once, without waiting for the service to
                    // finish.
                    for (CloudApp app : checked) adapter.remove(app);
                }
                // Checks are cleared because removals shift positions, and after a restore so the
                // same items are not sent again.
                list.clearChoices();
                adapter.notifyDataSetChanged();
                return true;
            case SELECT_ALL:
                // There is no item to uncheck all; the run of choices is reset only by a refresh
                // or an action.
                for (int i = 0; i < adapter.getCount(); i++) list.setItemChecked(i, true);
                return true;
            case REFRESH:
                // A refresh reloads the whole list and goes back through the sign-in check.
                loadBackups();
                return true;
        }
        // Other item ids are left for the caller to handle.
        return false;
    }

    /**
     * Subclasses that handle sign-in results override this.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void resume() {
    }

    /**
     * After this, a load that finishes later changes nothing.
     */
    public void release() {
        released = true;
    }
}
