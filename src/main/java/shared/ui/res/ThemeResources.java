/*
 * Exposes the alert dialog's default style as the shared dialog theme.
 */
package shared.ui.res;

import app.dialog.AlertDialog;

public final class ThemeResources {
    public static final int dialogTheme = AlertDialog.styleDefault;
}
