package lib.ui.res.appmanager;

import com.jrummyapps.rominstaller.R;

public final class AppManagerLayouts {
    public static final int app_info = R.layout.app_info;
    public static final int app_details_menu = R.layout.app_details_menu;
    public static final int activity_container = R.layout.activity_container;
}
