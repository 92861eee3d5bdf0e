package lib.ui.res.appmanager;

import com.jrummyapps.rominstaller.R;

public final class AppManagerIds {
    public static final int content = R.id.app_info_content;
}
