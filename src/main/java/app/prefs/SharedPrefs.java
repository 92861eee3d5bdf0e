/*
 * Wraps a SharedPreferences for typed reads that fall back to a caller default and writes of
 * single values. The Context constructor uses the app's default preferences file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefs {
	/**
	 * Protected so subclasses can read or replace the wrapped preferences; getPrefs exposes the
	 * same object.
	 */
	protected SharedPreferences prefs;
	
	public SharedPrefs(Context context) {
		this(PreferenceManager.getDefaultSharedPreferences(context));
	}
	
	public SharedPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
	
	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}
	
	public SharedPreferences getPrefs() {
		return prefs;
	}
	
	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
	
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread; its boolean result is dropped, so a
		// failed write goes unreported. Each put uses its own editor, so setting three values
		// means three separate writes.
		editor.commit();
	}
	
	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
}
