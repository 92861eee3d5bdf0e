package lib.ui.res.appmanager;

import com.jrummyapps.rominstaller.R;

public final class AppManagerStrings {
    public static final int app_subtitle = R.string.app_subtitle;
    public static final int tutorial_title = R.string.am_details_tutorial_title;
    public static final int tutorial_message = R.string.am_details_tutorial_message;
}
