/*
 * Reuses AppList's loading, checking and display but swaps the data source: queryApps walks
 * external storage and parses each .apk file through AppHelper. A tap opens AppInfoActivity with
 * the file's URI, a long press toggles the check, and there are no panel buttons.
 * performMenuAction installs the checked files one by one with "pm install -r" through
 * ExternalStorage.run on a worker thread. loadApks passes only the start and finish to the
 * ScanListener.
 */
package lib.apps.core.app.manager.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.activities.AppInfoActivity;
import com.valdaza.apps.app.manager.types.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.apps.core.app.manager.util.AppLoader;
import lib.common.core.apps.manager.util.AppHelper;
import lib.common.core.apps.manager.util.AppParseException;
import shell.ExternalStorage;

/** The APK files on the storage: a tap shows one's details, the menu action installs the checked. */
public class ApkInstaller extends AppList {

    public interface ScanListener {
        void onStart();

        void onFinished();
    }

    private ScanListener scanListener;

    public ApkInstaller(Activity activity) {
        super(activity);
        // initViews calls the overridden panelActions, which returns an empty array here, so the
        // panel gets no buttons.
        initViews();
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    @Override
    protected int[] panelActions() {
        return new int[0];
    }

    @Override
    protected List<AppInfo> queryApps(int flags, boolean showHidden) {
        List<AppInfo> apks = new ArrayList<AppInfo>();
        scan(Environment.getExternalStorageDirectory(), apks);
        return apks;
    }

    private void scan(File dir, List<AppInfo> apks) {
        File[] files = dir.listFiles();
        // listFiles returns null for a directory it cannot read, which is then skipped.
        if (files == null) return;
        for (File file : files) {
            // Directories whose names start with a dot are not entered; everything else is
            // searched recursively.
            if (file.isDirectory() && !file.getName().startsWith(".")) scan(file, apks);
            else if (file.getName().endsWith(".apk")) {
                try {
                    // Files that do not parse as an app are skipped without a message.
                    apks.add(AppHelper.getAppInfo(activity.getPackageManager(), file));
                } catch (AppParseException e) {
                    // not an app
                }
            }
        }
    }

    @Override
    protected void runItemAction(boolean longClick, AppInfo app) {
        if (longClick) toggleChecked(app); else openDetails(app);
    }

    @Override
    protected void openDetails(AppInfo app) {
        // Passes the APK file's URI as data instead of the "app_info" extra that AppList uses.
        activity.startActivity(new Intent(activity, AppInfoActivity.class).setData(Uri.fromFile(new File(app.sourceDir))));
    }

    public void loadApks() {
        loadApps(new AppLoader.LoadListener() {
            @Override
            public void onStart() {
                if (scanListener != null) scanListener.onStart();
            }

            @Override
            public void onSize(int size) {
            }

            @Override
            public void onProgress(AppInfo appInfo, int percent) {
            }

            @Override
            public void onFinished(List<AppInfo> appInfo) {
                if (scanListener != null) scanListener.onFinished();
            }
        }, 0, true);
    }

    /** Installs the checked APKs as root. */
    public void performMenuAction() {
        final ArrayList<AppInfo> apks = getCheckedApps();
        // With nothing checked, a toast is shown and no thread is started.
        if (apks.isEmpty()) {
            Toast.makeText(activity, R.string.am_install_none, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.am_installing, apks.size()), Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            // The path is single-quoted, and each quote inside becomes '\'' so the shell reads the
            // path as one word: a'b becomes 'a'\''b'. The installs run one after another on this
            // thread, after the toast has already appeared.
            for (AppInfo apk : apks) ExternalStorage.run("pm install -r '" + apk.sourceDir.replace("'", "'\\''") + "'");
        }, "ApkInstaller").start();
    }
}
