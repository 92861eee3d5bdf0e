package shared.ui.res;

import com.jrummyapps.rominstaller.R;

public final class LayoutResources {
    public static final int fileBrowserDialog = R.layout.dialog_fb_without_options;
}
