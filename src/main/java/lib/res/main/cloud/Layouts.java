package lib.res.main.cloud;

import com.jrummyapps.rominstaller.R;

public final class Layouts {
    public static final int backup_list = R.layout.backup_list;
}
