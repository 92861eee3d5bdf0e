package lib.common.core.box;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;

import lib.box.api.BoxClient;

/** The Box account: its auth token and client; signs out. Box sign-in is not available here. */
public class BoxManager {

    private final Context context;

    public BoxManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isLoggedIn() {
        return BoxClient.getAuthToken() != null;
    }

    public String getToken() {
        return BoxClient.getAuthToken();
    }

    /** The app's Box API key is not in the tree. */
    public BoxClient getClient() {
        return BoxClient.getInstance("");
    }

    public void login() {
        Toast.makeText(context, R.string.cloud_sign_in_unavailable, Toast.LENGTH_LONG).show();
    }

    public void logout() {
        BoxClient.signOut();
    }

    public void resume() {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
