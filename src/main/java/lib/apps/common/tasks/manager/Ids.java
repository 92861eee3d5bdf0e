package lib.apps.common.tasks.manager;

import com.jrummyapps.rominstaller.R;

/** String resources of the task manager. */
public final class Ids {
    public static final int appName = R.string.task_manager_name;
    public static final int clickTitle = R.string.task_click_title;
    public static final int longClickTitle = R.string.task_long_click_title;
    public static final int cancel = android.R.string.cancel;
    public static final int ok = android.R.string.ok;
}
