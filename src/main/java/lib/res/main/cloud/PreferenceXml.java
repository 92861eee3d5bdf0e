package lib.res.main.cloud;

import com.jrummyapps.rominstaller.R;

public final class PreferenceXml {
    public static final int cloud_backup_preferences = R.xml.cloud_backup_preferences;
}
