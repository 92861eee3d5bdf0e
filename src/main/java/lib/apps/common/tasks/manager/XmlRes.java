package lib.apps.common.tasks.manager;

import com.jrummyapps.rominstaller.R;

/** XML resources of the task manager. */
public final class XmlRes {
    public static final int taskManagerPrefs = R.xml.task_manager_prefs;
}
