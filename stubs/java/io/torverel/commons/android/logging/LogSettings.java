// Stand-in for the publisher's commons logging settings (io.torverel.commons.android.logging),
// which no registry serves. Written from SupportEmailSender's calls only.
package io.torverel.commons.android.logging;

import android.content.Context;

public final class LogSettings {

    /** Nothing in this program turns the log file on, so support mails carry no log. */
    public static boolean isLogFileEnabled(Context context) {
        return false;
    }
}
