package shared.ui.res;

import com.jrummyapps.rominstaller.R;

public final class StringResources {
    public static final int listStyleTitle = R.string.am_list_style_title;
    public static final int close = R.string.am_close;
    public static final int cancel = android.R.string.cancel;
    public static final int select = R.string.am_select;
    public static final int ok = android.R.string.ok;
    public static final int marketAccountTitle = R.string.am_market_account_title;
    public static final int clickActionTitle = R.string.am_click_action_title;
    public static final int longClickActionTitle = R.string.am_long_click_action_title;
    public static final int tutorial = R.string.am_tutorial;
}
