package lib.res.main;

import com.jrummyapps.rominstaller.R;

public final class Ids {
    public static final int icon = R.id.batch_menu_icon;
    public static final int title = R.id.batch_menu_title;
    public static final int option_title = R.id.option_title;
    public static final int option_count = R.id.option_count;
}
