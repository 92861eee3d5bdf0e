/*
 * Looks up one package, disabled ones included, fills a FreezeHelper.AppItem with its package
 * info, icon and label, and shows its frozen state and a single toggle button in
 * R.id.activity_container. The button passes the package to AppActions as a freeze or a defrost;
 * the state shown is the one read at load time and is not read again here after the action.
 */
package lib.apps.core.app.manager.controllers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.util.ArrayList;

import lib.apps.core.app.manager.util.FreezeHelper;
import lib.common.core.apps.manager.actions.AppActions;

/** Freezes (disables) or defrosts (enables) one package as root. */
public class AppFreezer {

    public interface FreezeListener {
        void onLoaded(FreezeHelper.AppItem info);

        void onLoading(String status);
    }

    private final Activity activity;

    public AppFreezer(Activity activity) {
        this.activity = activity;
    }

    public void load(FreezeListener listener, String packageName) {
        // Progress is reported first. If the package is not found, onLoading gets the not-found
        // text and neither show nor onLoaded runs.
        listener.onLoading(activity.getString(R.string.am_freezer_loading, packageName));
        PackageManager pm = activity.getPackageManager();
        FreezeHelper.AppItem item = new FreezeHelper.AppItem();
        try {
            // MATCH_DISABLED_COMPONENTS lets a frozen (disabled) package still be found.
            item.packageInfo = pm.getPackageInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onLoading(activity.getString(R.string.am_not_found));
            return;
        }
        item.icon = item.packageInfo.applicationInfo.loadIcon(pm);
        item.label = item.packageInfo.applicationInfo.loadLabel(pm);
        // The view is built before the listener hears onLoaded.
        show(item);
        listener.onLoaded(item);
    }

    private void show(final FreezeHelper.AppItem item) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.activity_container);
        View view = activity.getLayoutInflater().inflate(R.layout.am_freezer, container, false);
        container.removeAllViews();
        container.addView(view);
        // Frozen means the application is disabled. The value is read once, so the label, the
        // button text and the action taken all agree.
        final boolean frozen = !item.packageInfo.applicationInfo.enabled;
        ((TextView) view.findViewById(R.id.am_freezer_state)).setText(frozen ? R.string.am_frozen : R.string.am_not_frozen);
        Button button = (Button) view.findViewById(R.id.am_freezer_button);
        button.setText(frozen ? R.string.am_action_defrost : R.string.am_action_freeze);
        button.setOnClickListener(v -> {
            ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
            apps.add(new AppInfo(item.packageInfo));
            // Defrost when frozen at show time, freeze otherwise, on a one-item list built from
            // the package info.
            AppActions.startAction(activity, frozen ? R.string.am_action_defrost : R.string.am_action_freeze, apps);
        });
    }
}
