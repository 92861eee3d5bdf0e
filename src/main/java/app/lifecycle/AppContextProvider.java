/*
 * Holds the Application in a static field, and the first setApplication call also registers
 * ActivityMonitor for it.
 */
package app.lifecycle;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;

public class AppContextProvider extends Application {
	@SuppressLint("StaticFieldLeak")
	private static Application application;
	
	/**
	 * The unchecked cast lets callers pick the return type; a wrong type fails with
	 * ClassCastException at the call site.
	 */
	public static <T extends Application> T getApplication() {
		return (T) application;
	}
	
	public static Application getDefaultApplication() {
		return ApplicationHolder.application;
	}
	
	/**
	 * Later calls are ignored, so ActivityMonitor.register is reached at most once from here.
	 */
	public static void setApplication(@NonNull Application application) {
		if (AppContextProvider.application == null) {
			AppContextProvider.application = application;
			ActivityMonitor.register(application);
		}
	}
}
