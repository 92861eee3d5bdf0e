package com.dropbox.client2.android;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Dropbox Core SDK's AndroidAuthSession (the retired Dropbox API v1, not served
 * by any registry). There is no network and no sign-in page: a session is linked only after a
 * test's own {@link #linkTestAccount} call. The linked account's files live in a folder this
 * stand-in owns on this machine ({@link #getAccountFolder}).
 */
public class AndroidAuthSession {

    private static String account;

    /** Test hook: links the named account (its folder is made empty-or-kept under the temp dir). */
    public static synchronized void linkTestAccount(String name) {
        account = name;
    }

    public synchronized boolean isLinked() {
        return account != null;
    }

    /** Sign-in needs the Dropbox service, which is gone: the session stays unlinked. */
    public void startAuthentication(Context context) {
    }

    public synchronized void unlink() {
        account = null;
    }

    public synchronized String getAccountName() {
        return account;
    }

    /** The folder holding the linked account's files. */
    public synchronized File getAccountFolder() {
        return new File(System.getProperty("java.io.tmpdir"), "dropbox-standin/" + account);
    }
}
