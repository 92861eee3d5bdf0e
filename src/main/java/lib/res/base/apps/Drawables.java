package lib.res.base.apps;

import com.jrummyapps.rominstaller.R;

public final class Drawables {
    public static final int default_app_icon = R.drawable.am_default_app_icon;
}
