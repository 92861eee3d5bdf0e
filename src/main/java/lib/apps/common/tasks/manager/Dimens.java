package lib.apps.common.tasks.manager;

import com.jrummyapps.rominstaller.R;

/** Dimension resources of the task manager. */
public final class Dimens {
    public static final int shadowWidth = R.dimen.task_shadow_width;
    public static final int behindOffset = R.dimen.task_behind_offset;
}
