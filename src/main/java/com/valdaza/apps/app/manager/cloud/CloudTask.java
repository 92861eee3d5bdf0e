/*
 * Subclasses supply one storage service through put, get, delete and entries, and this class
 * builds per-app file sets on top of them. Each app maps to up to four files named by package plus
 * an extension, and the order of EXTENSIONS is shared by the APK, DATA, ICON and INFO indexes, so
 * one index addresses the extension, the ref and the size of the same file. uploadApps,
 * restoreApps and deleteApps each hand their list to runAll, which works through it in order on a
 * new thread, logs and skips an item that throws, and then posts onFinished to the main thread.
 */
package com.valdaza.apps.app.manager.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdaza.apps.app.manager.types.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.apps.core.app.manager.tasks.BackupTask;
import lib.apps.core.app.manager.tasks.RestoreTask;
import lib.common.core.apps.manager.util.BackupPaths;

/**
 * Cloud backups of apps on one service. An upload backs the app up to the backup folder with the
 * app manager's backup task, then stores its APK, data archive (when app data is backed up), icon
 * and an info file (<package>.apk, .tar.gz, .png, .json) in the service's backup folder; a
 * restore downloads them back into the backup folder and restores from there; a delete removes
 * them. Each batch runs on its own thread; the listener hears onFinished on the main thread.
 */
public abstract class CloudTask {

    public interface Listener {
        void onFinished();
    }

    /** A file in the service's backup folder: its name, how the service refers to it, its size. */
    protected static class Entry {
        /**
         * name is matched against the extensions in listApps; ref is what get and delete receive.
         */
        final String name, ref;
        final long size;

        public Entry(String name, String ref, long size) {
            this.name = name;
            this.ref = ref;
            this.size = size;
        }
    }

    /**
     * Index i here is slot i of every refs and sizes array, matching the constants below.
     */
    private static final String[] EXTENSIONS = {".apk", ".tar.gz", ".png", ".json"};
    private static final int APK = 0, DATA = 1, ICON = 2, INFO = 3;

    protected final Context context;
    protected final SharedPreferences preferences;
    private Listener listener;

    protected CloudTask(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected abstract CloudApp.CloudProvider provider();

    /** Stores the file in the backup folder under the name. */
    protected abstract void put(String name, File file) throws IOException;

    protected abstract void get(String ref, File destination) throws IOException;

    protected abstract void delete(String ref) throws IOException;

    /** The files in the backup folder. */
    protected abstract List<Entry> entries() throws IOException;

    /** The app's apk, data, icon and info refs (null where it has none): its paths by default. */
    protected String[] refs(CloudApp app) {
        // Same slot order as EXTENSIONS, which setRefs reads back.
        return new String[]{app.apkPath, app.dataPath, app.iconPath, app.infoPath};
    }

    protected void setRefs(CloudApp app, String[] refs) {
        app.apkPath = refs[APK];
        app.dataPath = refs[DATA];
        app.iconPath = refs[ICON];
        app.infoPath = refs[INFO];
    }

    public void uploadApps(List<AppInfo> apps) {
        runAll(apps, this::upload);
    }

    private void upload(AppInfo app) throws IOException, JSONException {
        BackupTask backup = new BackupTask(context);
        backup.setBackupData(CloudSettings.backupAppData);
        backup.setHideStatusbarProgress(true);
        backup.backupApps(new AppInfo[]{app});
        File apk = app.getApkBackupFile(preferences), data = app.getDataBackupFile(preferences);
        // Without an APK file after the backup ran, this app stops with an IOException, which
        // runAll logs before moving to the next.
        if (!apk.exists()) throw new IOException("No backup made: " + apk);

        CloudApp item = CloudApp.fromAppInfo(context, app);
        File tmp = new File(context.getCacheDir(), "cloud-upload");
        tmp.mkdirs();
        File icon = new File(tmp, app.packageName + ".png"), info = new File(tmp, app.packageName + ".json");
        Drawable drawable = app.applicationInfo.loadIcon(context.getPackageManager());
        // Any drawable is drawn into a fixed 64 by 64 ARGB bitmap, so every uploaded icon is a PNG
        // of that size.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(icon)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // listApps reads these keys back; name is required there and the others fall back to
        // defaults.
        JSONObject json = new JSONObject().put("name", item.name).put("packageName", item.packageName)
                .put("versionName", item.versionName).put("versionCode", item.versionCode)
                .put("isSystemApp", item.isSystemApp).put("size", item.size).put("lastModified", item.lastModified);
        Files.write(info.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        String name = app.packageName;
        put(name + EXTENSIONS[APK], apk);
        // The data archive goes up only when data backups are on and the backup task produced one,
        // so a cloud app may lack a .tar.gz.
        if (CloudSettings.backupAppData && data.exists()) put(name + EXTENSIONS[DATA], data);
        put(name + EXTENSIONS[ICON], icon);
        put(name + EXTENSIONS[INFO], info);
        // Icon and info are scratch files in the cache folder; the APK and data stay in the backup
        // folder unless local backups are off.
        icon.delete();
        info.delete();
        if (!CloudSettings.localBackups) {
            apk.delete();
            data.delete();
        }
    }

    public void restoreApps(List<CloudApp> apps) {
        runAll(apps, this::restore);
    }

    private void restore(CloudApp app) throws IOException {
        String[] refs = refs(app);
        // Downloads go to the same backup paths a local backup of this package uses, with parent
        // folders created first.
        File apk = BackupPaths.getApkFile(preferences, app.isSystemApp, app.packageName);
        File data = BackupPaths.getDataFile(preferences, app.packageName);
        apk.getParentFile().mkdirs();
        get(refs[APK], apk);
        if (refs[DATA] != null) {
            data.getParentFile().mkdirs();
            get(refs[DATA], data);
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        // An installed package supplies its own PackageInfo; otherwise the downloaded APK is
        // parsed, and its sourceDir is pointed at that file for the AppInfo built from it.
        try {
            info = pm.getPackageInfo(app.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = pm.getPackageArchiveInfo(apk.getPath(), 0);
            if (info == null) throw new IOException("Not an APK: " + apk);
            info.applicationInfo.sourceDir = apk.getPath();
        }
        RestoreTask restore = new RestoreTask(context);
        // Data is restored only when the cloud copy had a data archive.
        restore.setRestoreData(refs[DATA] != null);
        restore.setHideStatusbarProgress(true);
        restore.restoreApps(new AppInfo[]{new AppInfo(info)});
        if (!CloudSettings.saveWhenRestoring) {
            apk.delete();
            data.delete();
        }
    }

    public void deleteApps(List<CloudApp> apps) {
        runAll(apps, app -> {
            // A failed delete skips the rest of this app's files but not the next app, since
            // runAll catches per item.
            for (String ref : refs(app)) if (ref != null) delete(ref);
        });
    }

    /** The backed up apps in the service's backup folder, by name, read from their info files. */
    public List<CloudApp> listApps() throws IOException {
        // LinkedHashMap keeps packages in the order entries() listed them until the final sort by
        // name.
        Map<String, String[]> refs = new LinkedHashMap<String, String[]>();
        Map<String, long[]> sizes = new LinkedHashMap<String, long[]>();
        for (Entry entry : entries()) {
            for (int i = 0; i < EXTENSIONS.length; i++) {
                if (!entry.name.endsWith(EXTENSIONS[i])) continue;
                // The extension is cut off to get the package: "com.example.app.tar.gz" fills the
                // DATA slot of "com.example.app"; a name with none of the extensions is skipped.
                String pkg = entry.name.substring(0, entry.name.length() - EXTENSIONS[i].length());
                if (!refs.containsKey(pkg)) {
                    refs.put(pkg, new String[EXTENSIONS.length]);
                    sizes.put(pkg, new long[EXTENSIONS.length]);
                }
                refs.get(pkg)[i] = entry.ref;
                sizes.get(pkg)[i] = entry.size;
            }
        }
        List<CloudApp> apps = new ArrayList<CloudApp>();
        File tmp = new File(context.getCacheDir(), "cloud-info.json");
        for (Map.Entry<String, String[]> e : refs.entrySet()) {
            String[] r = e.getValue();
            long[] s = sizes.get(e.getKey());
            // Only packages with both an APK and an info file are listed.
            if (r[APK] == null || r[INFO] == null) continue;
            get(r[INFO], tmp);
            CloudApp app = new CloudApp();
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(tmp.toPath()), StandardCharsets.UTF_8));
                app.name = json.getString("name");
                app.versionName = json.optString("versionName", null);
                app.versionCode = json.optInt("versionCode");
                app.isSystemApp = json.optBoolean("isSystemApp");
                app.lastModified = json.optLong("lastModified");
            } catch (JSONException ex) {
                // A malformed info file fails the whole listing, not just that app.
                throw new IOException("Bad info file for " + e.getKey(), ex);
            }
            app.provider = provider();
            app.packageName = e.getKey();
            app.hasApkBackup = true;
            app.hasDataBackup = r[DATA] != null;
            app.apkSize = s[APK];
            app.dataSize = s[DATA];
            app.iconSize = s[ICON];
            // Slots of missing files stay 0, so with no data archive the size equals the APK size.
            app.size = s[APK] + s[DATA];
            setRefs(app, r);
            apps.add(app);
        }
        tmp.delete();
        Collections.sort(apps, CloudApp.NAME_COMPARATOR);
        return apps;
    }

    private interface Step<T> {
        void run(T item) throws IOException, JSONException;
    }

    /** Runs the step for each item on a thread of its own, then tells the listener on the main thread. */
    private <T> void runAll(final List<T> items, final Step<T> step) {
        // Items are handled one after another on this single thread, not in parallel.
        new Thread(() -> {
            for (T item : items) {
                try {
                    step.run(item);
                } catch (IOException | JSONException e) {
                    Log.e("CloudTask", "Failed: " + item, e);
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                // The listener is read when the post runs, so the one set by then is told.
                if (listener != null) listener.onFinished();
            });
        }, "CloudTask").start();
    }
}
