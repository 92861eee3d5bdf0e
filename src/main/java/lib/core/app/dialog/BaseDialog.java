package lib.core.app.dialog;

import android.content.Context;

import app.dialog.AlertDialog;

/**
 * Base of a dialog helper: the context its dialogs are shown in and their theme.
 */
public class BaseDialog {

    public Context context;
    protected int theme = AlertDialog.defaultTheme;

    public BaseDialog(Context context) {
        this.context = context;
    }
}
