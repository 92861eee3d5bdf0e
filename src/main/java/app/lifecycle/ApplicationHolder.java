/*
 * Resolves the Application once, when the class is first used through
 * AppContextProvider.getDefaultApplication. It prefers the stored instance and otherwise asks
 * ActivityThread through reflection.
 */
package app.lifecycle;

import android.annotation.SuppressLint;
import android.app.Application;

import app.reflect.Reflect;

final class ApplicationHolder {
	@SuppressLint("StaticFieldLeak")
	static final Application application;
	
	static {
		Application app = AppContextProvider.getApplication();
		
		if (app == null) {
			// Fall back to the hidden ActivityThread.currentApplication()
			app = (Application) Reflect.invokeStatic("android.app.ActivityThread", "currentApplication");
			
			if (app != null) AppContextProvider.setApplication(app);
		}
		
		// The final field is fixed when the class initializes, so a later setApplication call
		// never changes it, and it stays null if neither source gave an Application.
		application = app;
	}
}
