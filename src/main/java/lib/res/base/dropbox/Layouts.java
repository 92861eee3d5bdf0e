package lib.res.base.dropbox;

import com.jrummyapps.rominstaller.R;

public final class Layouts {
    public static final int activity_dropbox_list = R.layout.backup_list;
}
