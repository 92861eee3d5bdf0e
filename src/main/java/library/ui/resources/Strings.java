package library.ui.resources;

import com.jrummyapps.rominstaller.R;

/** The app's string resources under the names this code uses. */
public class Strings {
    public static final int loading = R.string.loading;
    public static final int fileSaved = R.string.fileSaved;
    public static final int saveFailed = R.string.saveFailed;
    public static final int openFailed = R.string.openFailed;
    public static final int unsavedChanges = R.string.unsavedChanges;
    public static final int dialogSave = R.string.dialogSave;
    public static final int dialogDiscard = R.string.dialogDiscard;
    public static final int menuSave = R.string.menuSave;
    public static final int fontSize = R.string.fontSize;
}
