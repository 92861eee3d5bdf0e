package lib.res.base;

import com.jrummyapps.rominstaller.R;

public final class Strings {
    public static final int app_title = R.string.am_app_title;
}
