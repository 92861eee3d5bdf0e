package lib.rebooter.res;

import com.jrummyapps.rominstaller.R;

/** The rebooter's drawable resources, in the generated R. */
public final class Drawables {
    public static final int app_icon = R.drawable.app_icon;
}
