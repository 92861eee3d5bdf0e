/*
 * Builds one clickable row per preset in the side menu and shows the values currently read from
 * the minfree file. A click writes the preset through ExternalStorage.run on a worker thread,
 * stores it under "saved_minfree_value" when the boot option is on, and updates the boot receiver.
 * A toast and a fresh read of the current values are then posted to the main thread. presetNames
 * and presetValues are matched by index.
 */
package lib.apps.common.tasks.manager.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.task.manager.receivers.BootReceiver;
import com.valdaza.apps.task.manager.util.AppSettings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import shell.ExternalStorage;
import shell.exec.Shell;

/**
 * The side menu's memory presets: each sets the low-memory killer's minfree thresholds as root.
 * The applied values are saved for boot when "apply_minfree_atboot" is on.
 */
public class TaskMenu {

    /** Preset names and their minfree values, in pages of 4 KB, one per process class. */
    static final int[] presetNames = {R.string.task_minfree_default, R.string.task_minfree_moderate,
            R.string.task_minfree_optimum, R.string.task_minfree_strict, R.string.task_minfree_aggressive,
            R.string.task_minfree_extreme};
    /**
     * Must keep the same length and order as presetNames, because initialize loops over the names
     * and takes values by the same index; each entry holds six comma-separated values.
     */
    static final String[] presetValues = {"1536,2048,4096,5120,5632,6144", "1536,2048,4096,7680,8960,10240",
            "2048,3072,4096,10240,12800,15360", "2048,4096,6144,12800,15360,17920",
            "4096,5120,6144,15360,17920,20480", "4096,6144,8192,20480,23040,25600"};

    private final Activity activity;
    private final View menu;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TaskMenu(Activity activity, View menu) {
        this.activity = activity;
        this.menu = menu;
    }

    /**
     * The kernel's minfree parameter. On the device stand-in the system property "device.root"
     * names the folder that stands for the device's root.
     */
    public static String minfreePath() {
        // With the property unset the prefix is empty and the result is the absolute path
        // /sys/module/lowmemorykiller/parameters/minfree.
        return System.getProperty("device.root", "") + "/sys/module/lowmemorykiller/parameters/minfree";
    }

    public static Shell.Result applyMinfree(String values) {
        // Writes the values through an echo redirect run by ExternalStorage.run; the returned
        // result is what apply() checks for success.
        return ExternalStorage.run("echo \"" + values + "\" > " + minfreePath());
    }

    /**
     * Returns the trimmed file content, or null when reading fails; showCurrent shows the unknown
     * text for null.
     */
    static String readMinfree() {
        try {
            return new String(Files.readAllBytes(new File(minfreePath()).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    public void initialize() {
        ViewGroup presets = menu.findViewById(R.id.task_minfree_presets);
        // Old rows are removed first, so calling initialize again does not duplicate them.
        presets.removeAllViews();
        for (int i = 0; i < presetNames.length; i++) {
            TextView row = (TextView) View.inflate(activity, R.layout.task_minfree_preset, null);
            // Name on the first line, sizes on the second; for the default preset the second line
            // is "6, 8, 16, 20, 22, 24 MB".
            row.setText(activity.getString(presetNames[i]) + "\n" + megabytes(presetValues[i]));
            // Copied into a final local so each row's listener keeps its own preset.
            final String values = presetValues[i];
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apply(values);
                }
            });
            presets.addView(row);
        }
        showCurrent();
    }

    /** "1536,2048" → "6, 8 MB" */
    static String megabytes(String values) {
        StringBuilder sb = new StringBuilder();
        for (String pages : values.split(",")) {
            if (sb.length() > 0) sb.append(", ");
            // Pages times 4 KB, divided by 1024 into whole MB with integer division: 1536 gives
            // 6144/1024 = 6, while 1000 gives 4000/1024 = 3. trim() lets input like "1536, 2048"
            // parse too.
            sb.append(Long.parseLong(pages.trim()) * 4 / 1024);
        }
        return sb.append(" MB").toString();
    }

    private void showCurrent() {
        String current = readMinfree();
        ((TextView) menu.findViewById(R.id.task_minfree_current)).setText(current == null
                ? activity.getString(R.string.task_minfree_unknown)
                : activity.getString(R.string.task_minfree_current, megabytes(current)));
    }

    private void apply(final String values) {
        new Thread("Minfree") {
            @Override
            public void run() {
                final Shell.Result result = applyMinfree(values);
                AppSettings settings = new AppSettings(activity);
                // The value is saved for boot only when the write succeeded and the boot option is
                // on; the receiver state is updated whatever the result.
                if (result.isSuccess() && settings.getBoolean("apply_minfree_atboot", false)) {
                    settings.setString("saved_minfree_value", values);
                }
                BootReceiver.updateReceiverState(activity);
                // The toast and the view update need the main thread, so they are posted to the
                // handler bound to the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, result.isSuccess() ? R.string.task_minfree_applied
                                : R.string.task_minfree_failed, Toast.LENGTH_SHORT).show();
                        showCurrent();
                    }
                });
            }
        }.start();
    }
}
