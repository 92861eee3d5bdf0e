/*
 * Drives the task manager under Robolectric against a temporary device root. A directory set as
 * the device.root property holds the low-memory killer's minfree file, and the file named by
 * DEVICE_LOG collects the commands run as root. setUp installs one labelled package and three
 * running processes, one of them with this JVM's own pid. Tests compare the log before and after
 * an action, and poll with waitFor because listing, killing and writing minfree finish off the
 * main thread. Boot tests call BootReceiver and build TaskManagerService from the intent it
 * starts; the last test swaps in a shadow reporting a very large process.
 */
package com.valdaza.apps.task.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.task.manager.activities.TaskManagerActivity;
import com.valdaza.apps.task.manager.activities.TaskManagerPrefs;
import com.valdaza.apps.task.manager.receivers.BootReceiver;
import com.valdaza.apps.task.manager.service.FloatingTaskManager;
import com.valdaza.apps.task.manager.service.TaskManagerService;
import com.valdaza.apps.task.manager.types.Task;
import com.valdaza.apps.task.manager.util.ProcessKiller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /**
     * Package names of two listed processes; only NOTES is installed, so only it gets a label.
     */
    private static final String NOTES = "com.example.notes";
    private static final String JVM = "com.example.jvm";
    private Application app;
    private SharedPreferences prefs;
    /**
     * The minfree file inside the temporary device root, read back by the preset and boot tests.
     */
    private File minfree;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PackageInfo notes = new PackageInfo();
        notes.packageName = NOTES;
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = NOTES;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        // Installed so the list shows Notes as the label; the other two processes have no package
        // and show their process names.
        shadowOf(app.getPackageManager()).installPackage(notes);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // List order is Notes, this JVM and system; only the JVM's pid is real, and its /proc
        // entry supplies the memory figure in its row.
        shadowOf(am).setProcesses(Arrays.asList(process(NOTES, 999999),
                process(JVM, (int) ProcessHandle.current().pid()), process("system", 999998)));
        // the device stand-in's root: its low-memory killer parameter is a plain file
        File root = Files.createTempDirectory("device").toFile();
        minfree = new File(root, "sys/module/lowmemorykiller/parameters/minfree");
        minfree.getParentFile().mkdirs();
        // Written as the device's current minfree, which the menu, the presets and the boot tests
        // compare against.
        Files.write(minfree.toPath(), "1536,2048,4096,5120,5632,6144\n".getBytes(StandardCharsets.UTF_8));
        // Points device.root at the temporary tree that holds minfree.
        System.setProperty("device.root", root.getPath());
        // Only the log's directory is created here; deviceLog reads a missing log as an empty
        // string.
        new File(System.getenv("DEVICE_LOG")).getParentFile().mkdirs();
    }

    private static RunningAppProcessInfo process(String name, int pid) {
        // The process name doubles as its single package name.
        return new RunningAppProcessInfo(name, pid, new String[] {name});
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds, about 20 ms a round, idling the main looper first so results
        // posted from worker threads reach the views before the check.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    private static String deviceLog() {
        String log = minfree(new File(System.getenv("DEVICE_LOG")));
        // The newline is added back after trim so offsets line up: with one logged line a, before
        // is "a\n"; after a line b the read is "a\nb\n", and substring(before.length()) leaves
        // "b\n".
        return log == null ? "" : log + "\n";
    }

    /** A file's text without its surrounding blanks, or null when it cannot be read. */
    private static String minfree(File file) {
        // Serves the device log as well as the minfree file; trim drops the trailing newline
        // written in setUp.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, returning the first visible match, so hidden views of the same type in a
        // dialog's decor are skipped.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The one-slot array lets the lambda read the list, since a lambda captures only effectively
     * final locals, and hands the list back to the caller.
     */
    private TaskManagerActivity startList(ListView[] list) throws Exception {
        TaskManagerActivity activity = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        list[0] = activity.findViewById(R.id.task_list);
        // The list fills off the main thread; waiting for a first row keeps later counts from
        // racing the load.
        waitFor(() -> list[0].getCount() > 0);
        return activity;
    }

    private static String row(ListView list, int position) {
        // Each row is inflated fresh with no convertView, so its text reflects the adapter's data
        // at this moment.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.task_label)).getText() + " | "
                + ((TextView) row.findViewById(R.id.task_details)).getText();
    }

    @Test
    public void theListShowsTheRunningProcessesWithTheirMemoryAndItsMenus() throws Exception {
        ListView[] list = new ListView[1];
        TaskManagerActivity activity = startList(list);
        assertEquals(3, list[0].getCount());
        // Rows follow the process order set in setUp; the installed package shows its label.
        assertEquals("Notes | Inactive application", row(list[0], 0));
        // this JVM's own /proc entry gives its resident memory
        assertTrue(row(list[0], 1), row(list[0], 1).matches("com\\.example\\.jvm \\| Inactive application · [0-9.,]+ [MG]B"));
        assertEquals("system | System process", row(list[0], 2));

        RoboMenu menu = new RoboMenu(activity);
        // RoboMenu records what onCreateOptionsMenu adds, so titles and count can be read without
        // a toolbar.
        activity.onCreateOptionsMenu(menu);
        assertEquals("Refresh", menu.getItem(0).getTitle());
        assertEquals("Kill all", menu.getItem(1).getTitle());
        assertEquals(4, menu.size());
        // The home item opens the sliding menu that holds the minfree presets.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        ViewGroup presets = activity.getSlidingMenu().getMenu().findViewById(R.id.task_minfree_presets);
        assertEquals(6, presets.getChildCount());
        // Values are shown at 256 per MB: 1536/256 = 6, 2048/256 = 8, up to 6144/256 = 24.
        assertEquals("Current: 6, 8, 16, 20, 22, 24 MB",
                ((TextView) activity.getSlidingMenu().getMenu().findViewById(R.id.task_minfree_current)).getText());
    }

    @Test
    public void killingATaskRunsKillallAsRootAndDropsIt() throws Exception {
        ListView[] list = new ListView[1];
        startList(list);
        String before = deviceLog();
        // With no click action saved, tapping Notes, row 0, opens the action dialog.
        list[0].performItemClick(list[0].getAdapter().getView(0, null, list[0]), 0, 0);
        ListView actions = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The dialog's adapter holds app.dialog.AlertDialog.ListItem entries, and item 1 must be
        // Kill.
        assertEquals("Kill", ((app.dialog.AlertDialog.ListItem) actions.getAdapter().getItem(1)).text);
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        // Three rows drop to two once the kill completes and the list reloads.
        waitFor(() -> list[0].getCount() == 2);
        // Only the lines logged after the tap are searched, so lines logged before it cannot
        // match.
        assertTrue(deviceLog().substring(before.length()).contains("busybox killall " + NOTES));
        assertFalse(row(list[0], 0).startsWith("Notes"));
    }

    @Test
    public void aPresetWritesMinfreeAndIsSavedForBoot() throws Exception {
        // With this set, choosing a preset also saves the value and enables BootReceiver.
        prefs.edit().putBoolean("apply_minfree_atboot", true).commit();
        ListView[] list = new ListView[1];
        TaskManagerActivity activity = startList(list);
        ViewGroup presets = activity.getSlidingMenu().getMenu().findViewById(R.id.task_minfree_presets);
        // Preset 4 writes 4096,...,20480, which at 256 per MB is 16, 20, 24, 60, 70 and 80 MB.
        presets.getChildAt(4).performClick();
        // The write finishes off the main thread, so the file is polled rather than read once.
        waitFor(() -> "4096,5120,6144,15360,17920,20480".equals(minfree(minfree)));
        waitFor(() -> prefs.getString("saved_minfree_value", null) != null);
        assertEquals("4096,5120,6144,15360,17920,20480", prefs.getString("saved_minfree_value", null));
        // the receiver is enabled on the same worker thread, after the value is saved
        waitFor(() -> PackageManager.COMPONENT_ENABLED_STATE_ENABLED == app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
    }

    @Test
    public void settingsPickActionsAndHideSystemProcessesFromTheList() throws Exception {
        TaskManagerPrefs settings = Robolectric.setupActivity(TaskManagerPrefs.class);
        // Calling the click handler directly opens the choice dialog without tapping the
        // preference row.
        settings.onPreferenceClick(settings.findPreference("task_item_click_action"));
        app.dialog.AlertDialog dialog = (app.dialog.AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals(4, choices.getCount());
        // The third of four choices is stored as kill_task once the positive button confirms it.
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        dialog.getPositiveButton().performClick();
        assertEquals("kill_task", prefs.getString("task_item_click_action", null));

        prefs.edit().putBoolean("show_system_processes_in_task_manager", false).commit();
        // Reading with the default true shows the second key was written as false, not just left
        // absent.
        assertFalse(prefs.getBoolean("main_task_list__show_system_processes", true));
        ListView[] list = new ListView[1];
        startList(list);
        // With system processes hidden, only Notes and this JVM remain.
        assertEquals(2, list[0].getCount());
        // the click action picked above now kills at once
        String before = deviceLog();
        // Row 0 is Notes; under kill_task the tap skips the dialog.
        list[0].performItemClick(list[0].getAdapter().getView(0, null, list[0]), 0, 0);
        waitFor(() -> list[0].getCount() == 1);
        assertTrue(deviceLog().substring(before.length()).contains("busybox killall " + NOTES));
    }

    /**
     * Calls the receiver directly, then builds the service from the intent it started;
     * startCommand(0, 1) passes no flags and start id 1.
     */
    private TaskManagerService boot() throws Exception {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.valdaza.apps.task.manager.intent.action.BOOT", start.getAction());
        ServiceController<TaskManagerService> service = Robolectric.buildService(TaskManagerService.class, start);
        return service.create().startCommand(0, 1).get();
    }

    @Test
    public void atBootTheSavedMinfreeIsAppliedAndTheBootListKilled() throws Exception {
        // boot_killer_chuck_norris adds -9 to the kill command, as the two boot tests' expected
        // lines show.
        prefs.edit().putBoolean("apply_minfree_atboot", true).putBoolean("boot_killer_chuck_norris", true)
                .putString("saved_minfree_value", "2048,3072,4096,10240,12800,15360")
                .putString("boot_kill_list", NOTES + ",com.android.systemui").commit();
        String before = deviceLog();
        TaskManagerService service = boot();
        // Waits first for a new log line, then for the service to stop itself, so the minfree and
        // log checks see the final state.
        waitFor(() -> deviceLog().length() > before.length());
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("2048,3072,4096,10240,12800,15360", minfree(minfree));
        // Exactly one new line: the com.android.systemui entry in the boot list logs nothing.
        assertEquals("busybox killall -9 " + NOTES + "\n", deviceLog().substring(before.length()));
    }

    @Test
    public void withoutSavedMinfreeTheBootListIsStillKilled() throws Exception {
        // Neither apply_minfree_atboot nor the -9 flag is set here.
        prefs.edit().putString("boot_kill_list", NOTES).commit();
        String before = deviceLog();
        boot();
        waitFor(() -> deviceLog().length() > before.length());
        assertEquals("busybox killall " + NOTES + "\n", deviceLog().substring(before.length()));
        // minfree keeps the value written in setUp.
        assertEquals("1536,2048,4096,5120,5632,6144", minfree(minfree));
    }

    @Test
    public void theBootReceiverIsEnabledOnlyWhileThereAreBootTasks() {
        ComponentName receiver = new ComponentName(app, BootReceiver.class);
        // With no boot tasks, the first call leaves the manifest default in place rather than
        // writing DISABLED.
        BootReceiver.updateReceiverState(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                app.getPackageManager().getComponentEnabledSetting(receiver));
        prefs.edit().putString("boot_kill_list", NOTES).commit();
        BootReceiver.updateReceiverState(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
        // Once enabled, removing the last boot task sets an explicit DISABLED, not DEFAULT.
        prefs.edit().remove("boot_kill_list").commit();
        BootReceiver.updateReceiverState(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void theSystemUiThePlatformAndThisAppAreNeverKilled() throws Exception {
        String before = deviceLog();
        // Each protected name is refused with false, and the unchanged log shows no command ran.
        assertFalse(ProcessKiller.killPackage(app, true, "com.android.systemui"));
        assertFalse(ProcessKiller.killPackage(app, false, "android"));
        assertFalse(ProcessKiller.killPackage(app, false, app.getPackageName()));
        assertEquals(before, deviceLog());
    }

    @Test
    public void theFloatingWindowOpensFromTheListsMenuWithTheList() throws Exception {
        ListView[] list = new ListView[1];
        TaskManagerActivity activity = startList(list);
        activity.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 2));
        // Selecting the item only starts FloatingTaskManager; the service is built from that
        // captured intent.
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(FloatingTaskManager.class.getName(), show.getComponent().getClassName());
        FloatingTaskManager service = Robolectric.buildService(FloatingTaskManager.class, show).create()
                .startCommand(0, 1).get();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        StandOutWindow.Window window = null;
        // The shadow keeps every view added through the WindowManager; the last
        // StandOutWindow.Window among them is taken.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof StandOutWindow.Window) window = (StandOutWindow.Window) view;
        }
        assertNotNull(window);
        ListView floating = window.findViewById(R.id.task_list);
        // The floating list loads the same three processes as the main list.
        waitFor(() -> floating.getCount() == 3);
        // The service posts a notification while running; the first posted one must carry this
        // title.
        assertEquals("Task Manager Running", shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).extras.getString("android.title"));
    }

    /** A process with about 2.9 GB of private dirty memory. */
    @Implements(ActivityManager.class)
    public static class ShadowLargeProcess extends ShadowActivityManager {
        /**
         * Reports 3,000,000 KB of Dalvik private dirty memory, whatever pids are asked for.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 3_000_000;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    @Config(shadows = ShadowLargeProcess.class)
    public void memoryFiguresOfLargeProcessesDoNotOverflow() {
        Task task = new Task(process(NOTES, 999999), null, null, Arrays.<String>asList(), true);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // 3,000,000 KB × 1024 = 3,072,000,000 bytes, beyond int's maximum of 2,147,483,647, so the
        // figure has to be worked out as a long.
        assertEquals(3_072_000_000L, task.getPrivateDirtyBytes(am));
    }
}
