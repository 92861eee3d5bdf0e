package base.kit.ui.res;

import com.jrummyapps.rominstaller.R;

/** String resources of the process types. */
public final class Strings {
    public static final int activeApplication = R.string.task_type_active_application;
    public static final int inactiveApplication = R.string.task_type_inactive_application;
    public static final int service = R.string.task_type_service;
    public static final int systemProcess = R.string.task_type_system_process;
}
