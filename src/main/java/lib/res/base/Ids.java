package lib.res.base;

import com.jrummyapps.rominstaller.R;

public final class Ids {
    public static final int view_pager = R.id.view_pager;
    public static final int page_indicator = R.id.page_indicator;
    public static final int close_button = R.id.close_button;
    public static final int version_text = R.id.version_text;
}
