package lib.box.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lib.box.api.listeners.FileDownloadListener;
import lib.box.api.models.BoxFile;
import lib.common.core.cloud.IdFileStore;

import lib.boxclient.api.listeners.AccountInfoListener;
import lib.boxclient.api.model.BoxAccount;

/**
 * Stand-in for the Box v1 Android library's client (the retired Box v1 REST API, not served by any
 * registry). No network: an auth token exists only after a test's own {@link #signInTestAccount}
 * call; the account's files live in a folder this stand-in owns on this machine, each under a
 * numeric file id as Box names files.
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
        listener.onComplete(new BoxAccount(login, login + "@box.example", SPACE_AMOUNT, new IdFileStore(folder).used()),
                "get_account_info_ok");
    }

    private static IdFileStore store(String authToken) throws IOException {
        File folder = getAccountFolder(authToken);
        if (folder == null) throw new IOException("not_logged_in");
        return new IdFileStore(folder);
    }

    /** Uploads the file into the named folder (overwriting a file of the same name); returns its id. */
    public long upload(String authToken, File file, String filename, String folder) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return store(authToken).put(folder, filename, in);
        }
    }

    /** The files of the named folder. */
    public List<BoxFile> getFiles(String authToken, String folder) throws IOException {
        List<BoxFile> files = new ArrayList<BoxFile>();
        for (File f : store(authToken).list(folder)) files.add(new BoxFile(IdFileStore.idOf(f), f.getName(), f.length()));
        return files;
    }

    public void delete(String authToken, long fileId) throws IOException {
        if (!store(authToken).delete(fileId)) throw new IOException("s_delete_node_failed");
    }

    /** Downloads a file by id to the destination, then reports "download_ok". */
    public void download(String authToken, long fileId, File destination, Long versionId, FileDownloadListener listener) {
        try {
            File file = store(authToken).find(fileId);
            if (file == null) throw new IOException("file_not_found");
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(destination)) {
                listener.onProgress(in.transferTo(out));
            }
            listener.onComplete("download_ok");
        } catch (IOException e) {
            listener.onIOException(e);
        }
    }
}
