package library.ui.resources;

import com.jrummyapps.rominstaller.R;

/** The app's drawable resources under the names this code uses. */
public class Drawables {
    public static final int saveIcon = R.drawable.save_icon;
}
