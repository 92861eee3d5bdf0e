package lib.ui.res;

import com.jrummyapps.rominstaller.R;

public final class ThemeResources {
    public static final int appTheme = R.style.AmSettingsTheme;
}
