package lib.ui.res.appmanager;

import com.jrummyapps.rominstaller.R;

public final class AppManagerDrawables {
    public static final int menu_shadow = R.drawable.shadow;
}
