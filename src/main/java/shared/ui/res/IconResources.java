package shared.ui.res;

import com.jrummyapps.rominstaller.R;

public final class IconResources {
    public static final int styleSimpleList = R.drawable.am_style_simple_list;
    public static final int styleDetailedList = R.drawable.am_style_detailed_list;
    public static final int styleSimpleGrid = R.drawable.am_style_simple_grid;
    public static final int styleDetailedGrid = R.drawable.am_style_detailed_grid;
}
