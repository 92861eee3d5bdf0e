package lib.apps.common.tasks.manager;

import com.jrummyapps.rominstaller.R;

/** Drawable resources of the task manager. */
public final class Drawables {
    public static final int shadow = R.drawable.task_shadow;
}
