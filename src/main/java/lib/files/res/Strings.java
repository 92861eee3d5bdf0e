package lib.files.res;

import com.jrummyapps.rominstaller.R;

/** The app's string resources under the names this code uses. */
public class Strings {
    public static final int sort_name_asc = R.string.sort_name_asc;
    public static final int sort_name_desc = R.string.sort_name_desc;
    public static final int sort_size_asc = R.string.sort_size_asc;
    public static final int sort_size_desc = R.string.sort_size_desc;
    public static final int sort_date_asc = R.string.sort_date_asc;
    public static final int sort_date_desc = R.string.sort_date_desc;
    public static final int sort_type_asc = R.string.sort_type_asc;
    public static final int sort_type_desc = R.string.sort_type_desc;
    public static final int sort_by = R.string.sort_by;
    public static final int cancel = R.string.cancel;
    public static final int search_prompt = R.string.search_prompt;
    public static final int searching = R.string.searching;
}
