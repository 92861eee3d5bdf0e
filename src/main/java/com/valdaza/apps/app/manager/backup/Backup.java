package com.valdaza.apps.app.manager.backup;

public class Backup {

    /** What an export tells its screen. onFailed gets the number of apps that failed. */
    public interface Listener {
        void onStart();

        void onFinished();

        void onCancelled();

        void onFailed(int failed);
    }
}
