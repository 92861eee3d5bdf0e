package lib.res.base.apps;

import com.jrummyapps.rominstaller.R;

public final class Styles {
    public static final int grid_theme = R.style.AmGridTheme;
}
