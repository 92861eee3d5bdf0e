/*
 * Fills an app details screen in the given activity from a PackageInfo, adds a line for a running
 * task, or shows a not-found notice. showPackage and showApk differ only in the first line of the
 * details text, and both go through show. show also remembers the package for getPackageInfo until
 * clearPackage drops it. Views are looked up by id on every call, so the activity must already
 * hold the layout with these ids.
 */
package lib.apps.core.app.manager.details;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.task.manager.types.Task;

import java.util.Date;

import lib.apps.core.app.manager.util.PackageUtils;

/** Fills the details page (layout app_info) with a package, an APK file, a running task, or "not found". */
public class AppDetailsHelper {

    private final Activity activity;
    private PackageInfo packageInfo;
    public AppDetailsMenu detailsMenu;

    public AppDetailsHelper(Activity activity) {
        this.activity = activity;
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void showPackage(PackageInfo info) {
        // Both dates use the device's short date format and come from the install and last-update
        // timestamps, which are in milliseconds.
        show(info, activity.getString(R.string.am_details_installed,
                DateFormat.getDateFormat(activity).format(new Date(info.firstInstallTime)),
                DateFormat.getDateFormat(activity).format(new Date(info.lastUpdateTime))));
    }

    public void showApk(PackageInfo info) {
        show(info, activity.getString(R.string.am_details_apk_file));
    }

    private void show(PackageInfo info, String state) {
        packageInfo = info;
        PackageManager pm = activity.getPackageManager();
        text(R.id.am_details_label).setText(info.applicationInfo.loadLabel(pm));
        text(R.id.am_details_package).setText(info.packageName);
        text(R.id.am_details_version).setText(activity.getString(R.string.app_subtitle, PackageUtils.getVersionLabel(info)));
        // The details text is built in order: the state line, then the line with source dir, data
        // dir, uid and target SDK, then a heading with one indented line per requested permission.
        StringBuilder details = new StringBuilder(state);
        details.append('\n').append(activity.getString(R.string.am_details_paths, info.applicationInfo.sourceDir,
                info.applicationInfo.dataDir, info.applicationInfo.uid, info.applicationInfo.targetSdkVersion));
        // requestedPermissions is null for a package that asks for none, so the heading is left
        // out rather than shown empty.
        if (info.requestedPermissions != null) {
            details.append('\n').append(activity.getString(R.string.am_details_permissions));
            for (String permission : info.requestedPermissions) details.append("\n  ").append(permission);
        }
        text(R.id.am_details_text).setText(details);
        // Hides a notice left over from an earlier showNotFound.
        text(R.id.am_details_not_found).setVisibility(View.GONE);
    }

    public void showTask(Task task, boolean noPackage) {
        TextView view = text(R.id.am_details_task);
        view.setText(activity.getString(R.string.am_details_task, task.processName, task.processInfo.pid));
        view.setVisibility(View.VISIBLE);
        // The task's own label fills the label view only when no package was found, so a shown
        // package keeps its label.
        if (noPackage) text(R.id.am_details_label).setText(task.getLabel(activity.getPackageManager()));
    }

    public void clearPackage() {
        packageInfo = null;
        // Empties the four views that show fills, but leaves the task line and the not-found
        // notice as they were.
        for (int id : new int[] { R.id.am_details_label, R.id.am_details_package, R.id.am_details_version, R.id.am_details_text })
            text(id).setText("");
    }

    public void showNotFound() {
        text(R.id.am_details_not_found).setVisibility(View.VISIBLE);
    }

    public void destroy() {
        detailsMenu = null;
    }
}
