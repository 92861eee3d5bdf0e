package com.valdaza.file.manager.actions;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a file job on its own thread; {@link #post} hands results back to the main thread.
 */
public abstract class FileTask {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void start() {
        new Thread() {
            @Override
            public void run() {
                work();
            }
        }.start();
    }

    protected abstract void work();

    protected void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
