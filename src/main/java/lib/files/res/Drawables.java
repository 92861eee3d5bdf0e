package lib.files.res;

import com.jrummyapps.rominstaller.R;

/** The app's drawable resources under the names this code uses. */
public class Drawables {
    public static final int ic_sort = R.drawable.ic_sort;
}
