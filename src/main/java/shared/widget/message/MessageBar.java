/*
 * Wraps a Toast so callers show notices through one type. The style argument is used as the Toast
 * duration, LENGTH_LONG by default.
 */
package shared.widget.message;

import android.app.Activity;
import android.widget.Toast;

/** A short notice at the foot of the screen. */
public class MessageBar {

    public static final int defaultStyle = Toast.LENGTH_LONG;

    private final Toast toast;

    private MessageBar(Toast toast) {
        this.toast = toast;
    }

    public static MessageBar makeText(Activity activity, String text, int style) {
        return new MessageBar(Toast.makeText(activity, text, style));
    }

    public void show() {
        toast.show();
    }
}
