/*
 * Shows every installed package in an auto-fitting grid of icons and labels, sorted by label
 * without regard to case. onCreate builds the grid and shows a progress dialog the user cannot
 * cancel. It then loads and sorts the package list on a worker thread and posts back to the main
 * handler, which attaches the adapter and dismisses the dialog. A shared labelCache map holds
 * labels under "name::" keys and icons under "icon::" keys. The sort fills in labels and the
 * adapter fills in icons as they load. A tap opens AppInfoActivity and a long press opens
 * MarketDetailsActivity, each given the package name as the "package_name" extra.
 */
package com.valdaza.apps.app.manager.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.views.ViewUtils;
import com.safedk.android.utils.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TestAppDetailsActivity extends Activity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Created without a Looper argument, so it posts to the looper of whichever thread first
     * initialises this class. Posted runnables change views, so that thread has to be the main
     * thread.
     */
    private final static Handler mainHandler = new Handler();
    private ProgressDialog progressDialog;
    private Drawable defaultIcon;
    private PackageManager packageManager;
    private LayoutInflater inflater;
    /**
     * Values are Objects because the map holds two kinds: "name::<package>" keys map to label
     * Strings and "icon::<package>" keys map to Drawables.
     */
    private HashMap<String, Object> labelCache;

    private AppListAdapter adapter;
    private List<PackageInfo> packages;
    private GridView gridView;

    // Logs the call and starts the activity unless the intent is null.
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AmGridTheme);
        super.onCreate(savedInstanceState);
        gridView = new GridView(this);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        gridView.setFastScrollEnabled(true);
        gridView.setCacheColorHint(0);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setBackgroundColor(0xff191919);
        // Columns are 80 units wide after ViewUtils.toPixels, and AUTO_FIT fits as many of them as
        // the grid width allows.
        int size = (int) ViewUtils.toPixels(80, this);
        gridView.setColumnWidth(size);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        setContentView(gridView);

        defaultIcon = getResources().getDrawable(R.drawable.am_default_app_icon);
        inflater = LayoutInflater.from(this);
        packageManager = getPackageManager();
        labelCache = new HashMap<String, Object>();
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user. It closes once the adapter has been set,
        // or when the activity is destroyed.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // Load the PackageInfo list in its separate thread and then start the
        // adapter so that the loading PackageInfos doesn't block the UI.
        new Thread() {
            public void run() {
                // The worker gets a looper that is prepared but never looped.
                Looper.prepare();
                // packages is written here on the worker thread; the adapter, which reads it, is
                // only built in the posted runnable after this assignment.
                packages = packageManager.getInstalledPackages(0);
                // Sort the PackageInfo list by app label.
                Collections.sort(packages, new Comparator<PackageInfo>() {
                    public int compare(PackageInfo lhs, PackageInfo rhs) {
                        String pkgLabelName1 = lhs.applicationInfo.loadLabel(
                                packageManager).toString();
                        String pkgLabelName2 = rhs.applicationInfo.loadLabel(
                                packageManager).toString();
                        // These keys match labelKey in getView, so labels cached during the sort
                        // are reused when cells are bound.
                        final String lhsKey = "name::" + lhs.packageName;
                        final String rhsKey = "name::" + rhs.packageName;
                        // Save the label names for later use. So we don't have
                        // to load the labels twice.
                        labelCache.put(lhsKey, pkgLabelName1);
                        labelCache.put(rhsKey, pkgLabelName2);
                        return pkgLabelName1
                                .compareToIgnoreCase(pkgLabelName2);
                    }
                });
                // Done loading PackageInfos, so now start the adapter in the UI
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy nulls progressDialog. If the activity is destroyed before
                        // loading finishes, the runnable returns without touching the grid.
                        if (progressDialog == null) {
                            return;
                        }
                        adapter = new AppListAdapter();
                        gridView.setAdapter(adapter);
                        progressDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here closes the dialog's window with the activity. Nulling it tells the
        // pending load runnable to do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    // **************************
    // When An Item Is Clicked
    // **************************
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Go to the app's App Details activity.
        Intent app_info_intent = new Intent(this, AppInfoActivity.class);
        // Add the package name to the intent to extract.
        app_info_intent.putExtra("package_name",
                adapter.getItem(position).packageName);
        // Go to new activity.
        safeStartActivity(this, app_info_intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The long-press target reads the same "package_name" extra in its onCreate.
        Intent app_info_intent = new Intent(this, MarketDetailsActivity.class);
        // Add the package name to the intent to extract.
        app_info_intent.putExtra("package_name",
                adapter.getItem(position).packageName);
        // Go to new activity.
        safeStartActivity(this, app_info_intent);
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    // ****************************
    // Adapter for PackageInfos
    // ****************************
    private class AppListAdapter extends BaseAdapter {
        /**
         * Holds a cell's child views. It is stored as the cell's tag so recycled cells skip
         * findViewById.
         */
        class ViewHolder {
            private ImageView icon;
            private TextView label;
        }

        /**
         * Loads one icon on a new thread and caches it under "icon::<package>". The posted
         * runnable sets the image only if iconView's tag still names this package. For example, a
         * cell bound to package "a" that is recycled for "b" before a's icon arrives has tag "b",
         * so the stale icon is not shown; it stays cached for the next bind of "a".
         */
        private void loadIcon(final PackageInfo packageInfo,
                final ImageView iconView) {
            new Thread() {
                public void run() {
                    Looper.prepare();
                    final String iconKey = "icon::" + packageInfo.packageName;
                    final Drawable drawable = packageInfo.applicationInfo
                            .loadIcon(packageManager);
                    // Cache the icon for later use.
                    synchronized (labelCache) {
                        labelCache.put(iconKey, drawable);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (packageInfo.packageName.equals(iconView.getTag())) {
                                iconView.setImageDrawable(drawable);
                            }
                        }
                    });
                }
            }.start();
        }

        @Override
        public PackageInfo getItem(int position) {
            return packages.get(position);
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the PackageInfo's hashCode; the click handlers use position, not
            // id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A fresh cell is inflated without a parent. It is made non-clickable and
            // non-focusable so touches reach the grid's item listeners instead of being consumed
            // by the cell.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.app_grid_item, null);
                view.setClickable(false);
                view.setFocusable(false);
                holder.icon = (ImageView) view.findViewById(R.id.am_app_icon);
                holder.label = (TextView) view.findViewById(R.id.am_app_label);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            PackageInfo pkg = getItem(position);

            // Load the icon asynchronously from the package.
            Drawable iconBG = defaultIcon;
            String appLabel;
            final String iconKey = "icon::" + pkg.packageName;
            final String labelKey = "name::" + pkg.packageName;
            Object cachedIcon;
            Object cachedLabel;
            // Both lookups share one lock on labelCache, the same lock the icon threads take when
            // writing.
            synchronized (labelCache) {
                cachedIcon = labelCache.get(iconKey);
                cachedLabel = labelCache.get(labelKey);
            }
            // The tag is set before loadIcon so the callback's tag check matches this binding.
            holder.icon.setTag(pkg.packageName);
            if (cachedIcon == null) {
                // Until the icon arrives, the cell shows the default icon.
                iconBG = defaultIcon;
                // Start a new background thread that loads icon drawable
                //  and changes the holder's icon when finished.
                loadIcon(pkg, holder.icon);
            }
            else {
                iconBG = (Drawable) cachedIcon;
            }

            // Load the label names.
            if (cachedLabel == null) {
                // A label not cached by the sort is loaded on the UI thread and stored for later
                // binds.
                appLabel = pkg.applicationInfo.loadLabel(packageManager)
                        .toString();
                synchronized (labelCache) {
                    labelCache.put(labelKey, appLabel);
                }
            }
            else {
                appLabel = (String) cachedLabel;
            }
            // loadIcon's callback is posted to the main thread, where getView also runs. It cannot
            // run before this line, so the default icon never overwrites a freshly loaded one.
            holder.icon.setImageDrawable(iconBG);
            holder.label.setText(appLabel);

            return view;
        }
    }
}
