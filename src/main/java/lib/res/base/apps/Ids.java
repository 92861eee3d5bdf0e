package lib.res.base.apps;

import com.jrummyapps.rominstaller.R;

public final class Ids {
    public static final int icon = R.id.am_app_icon;
    public static final int label = R.id.am_app_label;
}
