package lib.res.main;

import com.jrummyapps.rominstaller.R;

public final class Layouts {
    public static final int batch_content = R.layout.batch_content;
    public static final int batch_menu_item = R.layout.batch_menu_item;
    public static final int batch_option_item = R.layout.batch_option_item;
}
