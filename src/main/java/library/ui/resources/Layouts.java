package library.ui.resources;

import com.jrummyapps.rominstaller.R;

/** The app's layout resources under the names this code uses. */
public class Layouts {
    public static final int tableList = R.layout.table_list;
    public static final int sqliteTableViewer = R.layout.sqlite_table_viewer;
    public static final int textEditor = R.layout.text_editor;
}
