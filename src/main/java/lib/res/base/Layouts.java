package lib.res.base;

import com.jrummyapps.rominstaller.R;

public final class Layouts {
    public static final int activity_tutorial = R.layout.activity_tutorial;
}
