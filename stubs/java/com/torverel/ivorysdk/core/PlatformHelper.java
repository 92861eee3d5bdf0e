// Stand-in for the ad/consent SDK's platform helper (Ivory), which no registry serves.
// Written from the project's calls only: the consent process answers at once; the current
// activity is followed through the application's lifecycle callbacks.
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class PlatformHelper {

    public interface ConsentCallback {
        void onFinished(boolean gdprApplies);
    }

    public static final PlatformHelper Instance = new PlatformHelper();

    private WeakReference<Activity> current = new WeakReference<>(null);
    private Application tracked;

    /** The activity last created or resumed, or null. */
    public Activity GetActivity() {
        return current.get();
    }

    void TrackActivities(Application application) {
        if (application == null || application == tracked) return;
        tracked = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { current = new WeakReference<>(a); }
            @Override public void onActivityResumed(Activity a) { current = new WeakReference<>(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) {
                if (current.get() == a) current = new WeakReference<>(null);
            }
        });
    }

    public void StartConsentProcess(ConsentCallback callback) {
        callback.onFinished(false);
    }
}
