/*
 * Loads Roboto typefaces and applies a typeface to views. Each loader looks in assets/fonts, then
 * /system/fonts, and settles on Typeface.DEFAULT if both fail. The three Roboto getters keep the
 * first result in static fields.
 */
package app.ui.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

public class FontHelper {
	private static Typeface robotoLight;
	private static Typeface robotoRegular;
	private static Typeface robotoThin;
	
	/**
	 * A null typeface makes this a no-op; null views are skipped, and an exception from one view
	 * is swallowed so the rest are still updated.
	 */
	public static void applyTypeface(Typeface tf, View... views) {
		if (tf == null) return;
		for (View v : views) {
			try {
				if (v == null) continue;
				
				// Every widget class listed below extends TextView, so this first test matches all
				// of them; views outside TextView are left unchanged.
				if (v instanceof TextView) {
					((TextView) v).setTypeface(tf);
				} else
				if (v instanceof Button) {
					((Button) v).setTypeface(tf);
				} else
				if (v instanceof EditText) {
					((EditText) v).setTypeface(tf);
				} else
				if (v instanceof RadioButton) {
					((RadioButton) v).setTypeface(tf);
				} else
				if (v instanceof CheckBox) {
					((CheckBox) v).setTypeface(tf);
				} else
				if (v instanceof AutoCompleteTextView) {
					((AutoCompleteTextView) v).setTypeface(tf);
				} else
				if (v instanceof ToggleButton) {
					((ToggleButton) v).setTypeface(tf);
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * An id that is not found yields a null view, which applyTypeface skips.
	 */
	public static void applyTypefaceToIds(ViewGroup parent, Typeface tf, int... ids) {
		View[] views = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			views[i] = parent.findViewById(ids[i]);
		}
		applyTypeface(tf, views);
	}
	
	public static Typeface getRobotoLight(AssetManager assets) {
		// The first result is cached even when it is the DEFAULT fallback, so later calls never
		// retry loading and ignore the AssetManager they pass.
		if (robotoLight == null) {
			robotoLight = loadTypeface(assets, "Roboto-Light.ttf");
		}
		return robotoLight;
	}
	
	/** The same, from the context's assets. */
	public static Typeface getRobotoLight(android.content.Context context) {
		return getRobotoLight(context.getAssets());
	}

	public static Typeface getRobotoRegular(AssetManager assets) {
		if (robotoRegular == null) {
			robotoRegular = loadTypeface(assets, "Roboto-Regular.ttf");
		}
		return robotoRegular;
	}
	
	public static Typeface getRobotoThin(AssetManager assets) {
		if (robotoThin == null) {
			robotoThin = loadTypeface(assets, "Roboto-Thin.ttf");
		}
		return robotoThin;
	}
	
	public static Typeface loadSystemFont(String font) {
		File file = new File("/system/fonts", font);
		Typeface ret = Typeface.DEFAULT;
		if (file.exists() && file.canRead()) {
			try {
				ret = Typeface.createFromFile(file);
			} catch (Exception e) {}
		}
		return ret;
	}
	
	/**
	 * For "Roboto-Light.ttf" this tries asset path fonts/Roboto-Light.ttf; if that throws, it
	 * tries /system/fonts/Roboto-Light.ttf, which returns DEFAULT when that file is missing,
	 * unreadable or fails to load.
	 */
	public static Typeface loadTypeface(AssetManager assets, String font) {
		Typeface ret = Typeface.DEFAULT;
		try {
			ret = Typeface.createFromAsset(assets, "fonts/" + font);
		} catch (Exception e) {
			ret = loadSystemFont(font);
		}
		return ret;
	}
	
}
