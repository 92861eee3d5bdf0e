package lib.ui.res;

import com.jrummyapps.rominstaller.R;

public final class IconResources {
    public static final int addIcon = R.drawable.am_add_schedule;
}
