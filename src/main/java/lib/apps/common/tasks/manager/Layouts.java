package lib.apps.common.tasks.manager;

import com.jrummyapps.rominstaller.R;

/** Layout resources of the task manager. */
public final class Layouts {
    public static final int slidingMenu = R.layout.task_sliding_menu;
    public static final int taskManager = R.layout.task_manager;
}
