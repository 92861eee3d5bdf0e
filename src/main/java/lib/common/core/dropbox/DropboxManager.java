/*
 * Keeps one Dropbox session and its API object for the whole process, created on first
 * getInstance. Login starts the session's authentication, logout unlinks it, and the linked state
 * is read from the session on each call.
 */
package lib.common.core.dropbox;

import android.content.Context;
import android.widget.Toast;

import com.dropbox.client2.android.AndroidAuthSession;
import com.jrummyapps.rominstaller.R;

import com.dropbox.client2.DropboxAPI;

/** The Dropbox link: one session and its API for the app. */
public class DropboxManager {

    private static DropboxManager instance;

    public final DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession());
    private final Context context;

    private DropboxManager(Context context) {
        // The application context is kept because the single instance outlives any activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling it at once cannot create two instances. Later calls
     * ignore their context argument.
     */
    public static synchronized DropboxManager getInstance(Context context) {
        if (instance == null) instance = new DropboxManager(context);
        return instance;
    }

    public DropboxAPI<AndroidAuthSession> getApi() {
        return api;
    }

    public boolean isLinked() {
        return api.getSession().isLinked();
    }

    public boolean isLoggedIn() {
        return isLinked();
    }

    public void login() {
        api.getSession().startAuthentication(context);
        // The notice is shown whenever the session is still unlinked right after authentication is
        // started.
        if (!isLinked()) Toast.makeText(context, R.string.cloud_sign_in_unavailable, Toast.LENGTH_LONG).show();
    }

    public void logout() {
        api.getSession().unlink();
    }

    public void resume() {
    }
}
