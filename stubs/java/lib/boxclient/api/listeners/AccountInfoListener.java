package lib.boxclient.api.listeners;

import java.io.IOException;

import lib.boxclient.api.model.BoxAccount;

/** Stand-in for the Box v1 library's account-info callback. */
public interface AccountInfoListener {
    void onComplete(BoxAccount account, String status);

    void onIOException(IOException e);
}
