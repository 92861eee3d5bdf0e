package lib.res.base.apps;

import com.jrummyapps.rominstaller.R;

public final class Layouts {
    public static final int activity_market_details = R.layout.activity_market_details;
    public static final int app_grid_item = R.layout.app_grid_item;
}
