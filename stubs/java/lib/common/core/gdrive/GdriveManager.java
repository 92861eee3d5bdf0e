package lib.common.core.gdrive;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the Google Drive sign-in and session (Google's Drive service, reached through Play
 * services, is not served here). No network: signed in only after a test's own
 * {@link #signInTestAccount} call; the account's files live in a folder this stand-in owns on
 * this machine, and the quota counts them.
 */
public class GdriveManager {

    public static final long QUOTA = 15L * 1024 * 1024 * 1024;

    /** The Drive folder backups go to. */
    public static String backupLocation = "App Backups";

    private static String account;

    private final Activity activity;

    public GdriveManager(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: signs the Google account in. */
    public static synchronized void signInTestAccount(String name) {
        account = name;
    }

    public static synchronized File getAccountFolder() {
        return account == null ? null : new File(System.getProperty("java.io.tmpdir"), "gdrive-standin/" + account);
    }

    public GdriveManager setSilent(boolean silent) {
        return this;
    }

    public synchronized boolean isLoggedIn() {
        return account != null;
    }

    /** Sign-in needs Google's service, which is not here: nothing signs in. */
    public void login() {
    }

    public synchronized void logout() {
        account = null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static HashMap<String, Object> getAccountInfo(GdriveManager manager) {
        File folder = getAccountFolder();
        if (folder == null) return null;
        long used = new lib.common.core.cloud.IdFileStore(folder).used();
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("picture_url", null);
        info.put("total_quota_str", Formatter.formatFileSize(manager.activity, QUOTA));
        info.put("used_quota_str", Formatter.formatFileSize(manager.activity, used));
        return info;
    }
}
