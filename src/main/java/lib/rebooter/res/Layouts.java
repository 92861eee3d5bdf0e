package lib.rebooter.res;

import com.jrummyapps.rominstaller.R;

/** The rebooter's layout resources, in the generated R. */
public final class Layouts {
    public static final int shortcut_picker = R.layout.shortcut_picker;
}
