package shared.ui.res;

import com.jrummyapps.rominstaller.R;

public final class IdResources {
    public static final int fileBrowserContainer = R.id.main_f_b_window;
}
