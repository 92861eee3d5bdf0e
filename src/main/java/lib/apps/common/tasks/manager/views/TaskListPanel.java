/*
 * Reads ActivityManager.MemoryInfo on every refresh() and writes the free and total text and a
 * used-memory bar into views found under the given menu view; nothing is kept between calls.
 */
package lib.apps.common.tasks.manager.views;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.task.manager.types.Task;

/** The side menu's memory panel: free and total memory, refreshed when the task list changes. */
public class TaskListPanel {

    private final Activity activity;
    private final View menu;

    public TaskListPanel(Activity activity, View menu) {
        this.activity = activity;
        this.menu = menu;
    }

    public void refresh() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        ((TextView) menu.findViewById(R.id.task_memory_text)).setText(activity.getString(R.string.task_memory_free,
                Task.formatSize(activity, info.availMem), Task.formatSize(activity, info.totalMem)));
        ProgressBar bar = menu.findViewById(R.id.task_memory_bar);
        bar.setMax(1000);
        // The bar runs from 0 to 1000, so progress is used memory in per-mille: total 4000 MB with
        // 1000 MB free gives 3000*1000/4000 = 750. A zero total shows 0 instead of dividing by it.
        bar.setProgress(info.totalMem > 0 ? (int) ((info.totalMem - info.availMem) * 1000 / info.totalMem) : 0);
    }
}
