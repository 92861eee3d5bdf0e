package lib.box.api;

import java.io.File;

import lib.boxclient.api.listeners.AccountInfoListener;
import lib.boxclient.api.model.BoxAccount;

/**
 * Stand-in for the Box v1 Android library's client (the retired Box v1 REST API, not served by any
 * registry). No network: an auth token exists only after a test's own {@link #signInTestAccount}
 * call; the account's files live in a folder this stand-in owns on this machine.
 */
public class BoxClient {

    public static final long SPACE_AMOUNT = 5L * 1024 * 1024 * 1024;

    private static String login, token;

    /** Test hook: signs the account in and returns its auth token. */
    public static synchronized String signInTestAccount(String accountLogin) {
        login = accountLogin;
        token = "standin-token-" + accountLogin;
        return token;
    }

    public static synchronized void signOut() {
        login = null;
        token = null;
    }

    /** The token of the signed-in account, or null. */
    public static synchronized String getAuthToken() {
        return token;
    }

    public static BoxClient getInstance(String apiKey) {
        return new BoxClient();
    }

    /** The folder of the account the token belongs to, or null for another token. */
    public static synchronized File getAccountFolder(String authToken) {
        if (token == null || !token.equals(authToken)) return null;
        return new File(System.getProperty("java.io.tmpdir"), "box-standin/" + login);
    }

    public void getAccountInfo(String authToken, AccountInfoListener listener) {
        File folder = getAccountFolder(authToken);
        if (folder == null) {
            listener.onComplete(null, "not_logged_in");
            return;
        }
        long used = 0;
        File[] files = folder.listFiles();
        if (files != null) for (File f : files) used += f.length();
        listener.onComplete(new BoxAccount(login, login + "@box.example", SPACE_AMOUNT, used), "get_account_info_ok");
    }
}
