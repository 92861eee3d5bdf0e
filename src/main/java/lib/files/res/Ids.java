package lib.files.res;

import com.jrummyapps.rominstaller.R;

/** The app's id resources under the names this code uses. */
public class Ids {
    public static final int search_input = R.id.search_input;
    public static final int search_results = R.id.search_results;
    public static final int search_empty = R.id.search_empty;
}
