package lib.apps.common.tasks.manager;

import com.jrummyapps.rominstaller.R;

/** Style resources of the task manager. */
public final class Styles {
    public static final int window = R.style.TaskManagerWindow;
}
