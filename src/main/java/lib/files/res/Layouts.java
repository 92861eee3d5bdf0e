package lib.files.res;

import com.jrummyapps.rominstaller.R;

/** The app's layout resources under the names this code uses. */
public class Layouts {
    public static final int file_search = R.layout.file_search;
}
