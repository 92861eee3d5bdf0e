package lib.res.main.cloud;

import com.jrummyapps.rominstaller.R;

public final class CloudIcons {
    public static final int ic_box = R.drawable.ic_box;
    public static final int ic_dropbox = R.drawable.ic_dropbox;
}
