/*
 * Fills the hub's side menu from the am_menu_items string array and maps each tapped position to a
 * tool. Positions 0 to 2 open an activity, 3 runs an export with a progress dialog, and any other
 * position opens the tutorial. The hub calls the lifecycle methods, and only onMenuClosed changes
 * anything.
 */
package lib.core.apps.manager.ui.lists;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.activities.ApkInstallerActivity;
import com.valdaza.apps.app.manager.activities.AppActionsHistoryActivity;
import com.valdaza.apps.app.manager.activities.AppListActivity;
import com.valdaza.apps.app.manager.activities.Tutorial;
import com.valdaza.apps.app.manager.backup.Backup;
import com.valdaza.apps.app.manager.backup.tasks.ExportTask;

/** The hub's left menu: the App Manager's tools. */
public class MenuController {

    private final Activity activity;
    private final ListView list;

    public MenuController(final Activity activity, View menu) {
        this.activity = activity;
        list = (ListView) menu.findViewById(R.id.am_menu_list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.am_menu_items)));
        // The click position is the index into am_menu_items, so that array's order must match the
        // cases in open.
        list.setOnItemClickListener((parent, view, position, id) -> open(position));
    }

    private void open(int position) {
        switch (position) {
            case 0:
                activity.startActivity(new Intent(activity, AppListActivity.class));
                break;
            case 1:
                activity.startActivity(new Intent(activity, ApkInstallerActivity.class));
                break;
            case 2:
                activity.startActivity(new Intent(activity, AppActionsHistoryActivity.class));
                break;
            case 3:
                // Only a finished export is reported, with a short notice. Start, cancel and
                // failure callbacks do nothing.
                new ExportTask(new ProgressDialog(activity), 0, new Backup.Listener() {
                    @Override public void onStart() {}
                    @Override public void onCancelled() {}
                    @Override public void onFailed(int failed) {}

                    @Override
                    public void onFinished() {
                        Toast.makeText(activity, R.string.am_export_done, Toast.LENGTH_SHORT).show();
                    }
                }).execute();
                break;
            default:
                // Position 4 and anything past the known tools fall here, so new array entries
                // open the tutorial until they get a case.
                activity.startActivity(new Intent(activity, Tutorial.class));
                break;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    public void onMenuClosed() {
        // Clearing choices stops the last tapped item from staying highlighted when the menu opens
        // again.
        list.clearChoices();
    }

    public void onActivityResume() {
    }
}
