package shared.ui.res;

import com.jrummyapps.rominstaller.R;

public final class XmlResources {
    public static final int appManagerPreferences = R.xml.app_manager_preferences;
}
