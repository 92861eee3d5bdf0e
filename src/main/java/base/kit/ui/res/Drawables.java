package base.kit.ui.res;

import com.jrummyapps.rominstaller.R;

/** Drawable resources shared by the app and task lists. */
public final class Drawables {
    public static final int defaultAppIcon = R.drawable.task_default_app_icon;
}
