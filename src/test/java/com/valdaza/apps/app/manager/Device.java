/*
 * Prepares the device state the tests rely on. setUp clears the log file named by DEVICE_LOG,
 * marks external storage mounted, and installs Notes and Clock. install lays out an app tree under
 * the cache directory with a real APK made by aapt and a data folder holding an empty preferences
 * file. It then registers a PackageInfo pointing at those files with Robolectric's package
 * manager. log returns the log file's text, and waitFor polls a condition while draining the main
 * looper.
 */
package com.valdaza.apps.app.manager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The device for the app manager's tests: two installed apps with real APK and data files. */
final class Device {

    /**
     * Read from the DEVICE_LOG environment variable when the class loads, so that variable must be
     * set or the class cannot initialize.
     */
    static final File LOG = new File(System.getenv("DEVICE_LOG"));

    static void setUp() throws IOException {
        LOG.getParentFile().mkdirs();
        // Deleted so each test's log starts empty; log() returns empty text until something writes
        // the file again.
        LOG.delete();
        // Marks external storage mounted, since the default backup folder is on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        install("com.example.notes", "Notes", "1.2");
        install("com.example.clock", "Clock", "3.0");
    }

    static PackageInfo install(String pkg, String label, String version) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Every installed app's files sit under cacheDir/device, split into data/app for the APK
        // and data/data for app data.
        File root = new File(context.getCacheDir(), "device");
        File apk = new File(root, "data/app/" + pkg + "/base.apk");
        File data = new File(root, "data/data/" + pkg);
        apk.getParentFile().mkdirs();
        new File(data, "shared_prefs").mkdirs();
        makeApk(apk, pkg, label, version);
        try (FileOutputStream out = new FileOutputStream(new File(data, "shared_prefs/prefs.xml"))) {
            // Writes an empty preferences map so each app has a data file to back up.
            out.write("<map/>".getBytes(StandardCharsets.UTF_8));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // sourceDir and publicSourceDir both point at the built APK, which the cloud tests read
        // byte for byte.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.dataDir = data.getPath();
        // Registering with the shadow package manager lets getPackageInfo find the app by package
        // name.
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }

    /** A real (code-less) APK, made by aapt as the build makes the program's own. */
    static void makeApk(File apk, String pkg, String label, String version) throws IOException {
        File manifest = new File(apk.getParentFile(), "AndroidManifest.xml");
        // Manifest with the package, version name and label filled in; versionCode is always 1.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"1\" android:versionName=\"" + version
                + "\"><application android:label=\"" + label + "\"/></manifest>").getBytes(StandardCharsets.UTF_8));
        try {
            // Needs aapt on the PATH and the framework resources at this path; the tool's output
            // goes to the test console through inheritIO.
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                    "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
            // A non-zero exit and an interrupt both reach the caller as an IOException.
            if (aapt.waitFor() != 0) throw new IOException("aapt failed");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    static String log() throws IOException {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Runs the main looper until the background work made the condition true. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 tries 50 ms apart, about 10 seconds; each try drains the main looper so posted
        // results are handled, then sleeps to let other threads progress.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last drain and check, so a condition that became true during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.call()) throw new AssertionError("timed out");
    }
}
