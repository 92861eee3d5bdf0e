package lib.ui.res;

import com.jrummyapps.rominstaller.R;

public final class CommonStrings {
    public static final int installer_action = R.string.am_install;
}
