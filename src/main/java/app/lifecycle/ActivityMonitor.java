/*
 * Keeps a process-wide singleton that follows which activity was most recently created, started or
 * resumed. register builds the instance once, and its constructor subscribes a listener through
 * ActivityCallbacks whose three implemented events all overwrite lastActivity.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class ActivityMonitor {
	private static volatile ActivityMonitor instance;
	
	/**
	 * A second call after the instance exists throws IllegalStateException; the synchronized
	 * re-check means two racing first calls construct only one instance.
	 */
	public static void register(@NonNull Application application) {
		if (instance != null) {
			throw new IllegalStateException("The ActivityMonitor has already been registered");
		}
		synchronized (ActivityMonitor.class) {
			if (instance == null) {
				instance = new ActivityMonitor(application);
			}
		}
	}
	
	private final ActivityCallbacks lifecycle;
	/**
	 * The weak reference lets a finished activity be garbage collected even while it is still the
	 * last one recorded.
	 */
	private WeakReference<Activity> lastActivity;
	
	private ActivityMonitor(@NonNull Application application) {
		lifecycle = new ActivityCallbacks(application);
		lifecycle.register(new ActivityCallbacks.LifecycleListener() {
			@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				setCurrentActivity(activity);
			}
			
			@Override public void onActivityResumed(Activity activity) {
				setCurrentActivity(activity);
			}
			
			@Override public void onActivityStarted(Activity activity) {
				setCurrentActivity(activity);
			}
		});
	}
	
	protected void setCurrentActivity(@NonNull Activity activity) {
		lastActivity = new WeakReference<>(activity);
	}
	
}
