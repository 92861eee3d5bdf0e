package lib.rebooter.res;

import com.jrummyapps.rominstaller.R;

/** The rebooter's id resources, in the generated R. */
public final class Ids {
    public static final int spinner_options = R.id.spinner_options;
    public static final int edit_name = R.id.edit_name;
}
