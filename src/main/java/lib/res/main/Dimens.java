package lib.res.main;

import com.jrummyapps.rominstaller.R;

public final class Dimens {
    public static final int shadow_width = R.dimen.shadow_width;
    public static final int behind_offset = R.dimen.behind_offset;
}
