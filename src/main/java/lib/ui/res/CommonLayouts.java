package lib.ui.res;

import com.jrummyapps.rominstaller.R;

/** Layouts of the app manager's stand-alone screens. */
public final class CommonLayouts {
    public static final int apk_installer = R.layout.app_list;
    public static final int app_list = R.layout.app_list;
}
