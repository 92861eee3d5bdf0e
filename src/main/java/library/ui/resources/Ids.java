package library.ui.resources;

import com.jrummyapps.rominstaller.R;

/** The app's id resources under the names this code uses. */
public class Ids {
    public static final int pager = R.id.pager;
    public static final int indicator = R.id.indicator;
    public static final int editText = R.id.editText;
    public static final int tables = R.id.tables;
}
