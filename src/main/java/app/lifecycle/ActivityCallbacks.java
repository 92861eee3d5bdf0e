/*
 * Registers forwarders with the process-wide Application so that activity lifecycle events reach a
 * LifecycleListener. The caller passes a listener to register; CallbackRegistrar wraps it in an
 * ActivityLifecycleCallbacks adapter that relays each of the seven events unchanged, then hands
 * the adapter to the Application and adds it to its set.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class ActivityCallbacks {
	
	private CallbackRegistrar registrar;
	
	public ActivityCallbacks(@NonNull Context context) {
		// Any Context, such as an Activity or Service, resolves to the same Application here; the
		// cast throws ClassCastException if getApplicationContext returns something that is not an
		// Application.
		Application app = (Application) context.getApplicationContext();
		registrar = new CallbackRegistrar(app);
	}
	
	public void register(@NonNull LifecycleListener listener) {
		registrar.register(listener);
	}
	
	private static class CallbackRegistrar {
		private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();
		private final Application application;
		
		CallbackRegistrar(@NonNull Application application) {
			this.application = application;
		}
		
		/**
		 * Each call builds and registers a new adapter, so registering the same listener twice
		 * delivers every event to it twice.
		 */
		void register(@NonNull final LifecycleListener listener) {
			Application.ActivityLifecycleCallbacks callback =
			        new Application.ActivityLifecycleCallbacks() {
				        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					        listener.onActivityCreated(activity, savedInstanceState);
				        }
				        
				        @Override public void onActivityDestroyed(Activity activity) {
					        listener.onActivityDestroyed(activity);
				        }
				        
				        @Override public void onActivityPaused(Activity activity) {
					        listener.onActivityPaused(activity);
				        }
				        
				        @Override public void onActivityResumed(Activity activity) {
					        listener.onActivityResumed(activity);
				        }
				        
				        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					        listener.onActivitySaveInstanceState(activity, outState);
				        }
				        
				        @Override public void onActivityStarted(Activity activity) {
					        listener.onActivityStarted(activity);
				        }
				        
				        @Override public void onActivityStopped(Activity activity) {
					        listener.onActivityStopped(activity);
				        }
			        };
			
			// Only events that happen after this call are delivered, so activities created earlier
			// never reach onActivityCreated.
			application.registerActivityLifecycleCallbacks(callback);
			callbacks.add(callback);
		}
	}
	
	/**
	 * Subclasses must implement the created, resumed and started events; the other four default to
	 * doing nothing.
	 */
	public static abstract class LifecycleListener {
		public abstract void onActivityCreated(Activity activity, Bundle savedInstanceState);
		
		public void onActivityDestroyed(Activity activity) {}
		
		public void onActivityPaused(Activity activity) {}
		
		public abstract void onActivityResumed(Activity activity);
		
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		
		public abstract void onActivityStarted(Activity activity);
		
		public void onActivityStopped(Activity activity) {}
	}
}
