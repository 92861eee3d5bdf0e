package lib.res.main.cloud;

import com.jrummyapps.rominstaller.R;

public final class ToastStrings {
    public static final int progress_title = R.string.cloud_progress_title;
    public static final int progress_message = R.string.cloud_progress_message;
    public static final int box_account_title = R.string.box_account_title;
    public static final int dropbox_account_title = R.string.dropbox_account_title;
    public static final int gdrive_account_title = R.string.gdrive_account_title;
    public static final int positive_button = android.R.string.ok;
    public static final int box_logged_in = R.string.box_logged_in;
    public static final int box_logged_out = R.string.box_logged_out;
    public static final int dropbox_logged_in = R.string.dropbox_logged_in;
    public static final int dropbox_logged_out = R.string.dropbox_logged_out;
    public static final int gdrive_logged_in = R.string.gdrive_logged_in;
    public static final int gdrive_logged_out = R.string.gdrive_logged_out;
    public static final int driveNotConnected = R.string.cloud_drive_not_connected;
}
