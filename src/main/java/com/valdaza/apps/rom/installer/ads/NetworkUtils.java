/*
 * Static helpers that share one application context, set by init. isAdsEnabled and isOnline read
 * that context, so they need init to have run first. openSettings on the free tier emits an
 * "open_settings_clicked" SDK event and posts the callback to the main thread when the event
 * answers. On other tiers it calls the callback at once on the caller's thread.
 */
package com.valdaza.apps.rom.installer.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdaza.apps.rom.installer.upgrade.PlanView;
import com.torverel.ivorysdk.core.Ivory_Java;

public abstract class NetworkUtils {

    public interface Callback { void onFinished(); }

    /**
     * Holds the application context rather than the one passed in, so no activity is kept alive by
     * this static field.
     */
    private static Context appContext;
    private static Handler mainHandler;

    public static boolean isAdsEnabled() {
        return PlanView.isFreeTier(appContext);
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void disableAds() {
        // Any exception from the SDK call is caught here, so disableAds itself does not throw.
        try {
            Ivory_Java.Instance.Ads.Disable();
        } catch (Exception e) {
            logError("disableAds", e);
        }
    }

    public static void init(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    public static void openSettings(@Nullable final Callback callback) {
        if (isAdsEnabled()) {
            Ivory_Java.Instance.Events.Emit("open_settings_clicked", (b, s) -> {
                if (callback != null) {
                    runOnMainThread(callback::onFinished);
                }
            });
        } else {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    private static void runOnMainThread(@NonNull Runnable runnable) {
        if (mainHandler == null) {
            // Created on first use and bound to the main looper, so runnables posted through it
            // run on the main thread whatever thread calls this.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private static void logError(String methodName, Throwable throwable) {
    }
}
