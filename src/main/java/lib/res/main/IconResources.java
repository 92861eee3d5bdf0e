package lib.res.main;

import com.jrummyapps.rominstaller.R;

public final class IconResources {
    public static final int ic_batch_option_first = R.drawable.ic_batch_option_first;
    public static final int ic_batch_option_second = R.drawable.ic_batch_option_second;
    public static final int ic_batch_option_third = R.drawable.ic_batch_option_third;
    public static final int ic_batch_option_fourth = R.drawable.ic_batch_option_fourth;
    public static final int ic_batch_option_fifth = R.drawable.ic_batch_option_fifth;
    public static final int ic_batch_option_sixth = R.drawable.ic_batch_option_sixth;
    public static final int ic_batch_option_seventh = R.drawable.ic_batch_option_seventh;
    public static final int ic_batch_option_eighth = R.drawable.ic_batch_option_eighth;
    public static final int ic_batch_option_ninth = R.drawable.ic_batch_option_ninth;
    public static final int menu_shadow = R.drawable.shadow;
    public static final int menu_shadow_secondary = R.drawable.shadow_right;
    public static final int menu_background = R.drawable.batch_menu_background;
    public static final int abs_list_selector_holo_dark = R.drawable.selectable_background;
}
