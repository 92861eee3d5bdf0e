/*
 * Picks Roboto weights for app list text: regular for labels, light for titles, thin for counts.
 * Each is loaded from the given assets through FontHelper.
 */
package lib.common.core.utils.fonts;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import app.ui.font.FontHelper;

/** The app manager's list fonts: labels, titles and counts. */
public class TypefaceLoader {

    public static Typeface loadLabelTypeface(AssetManager assets) {
        return FontHelper.getRobotoRegular(assets);
    }

    public static Typeface loadTitleTypeface(AssetManager assets) {
        return FontHelper.getRobotoLight(assets);
    }

    public static Typeface loadCountTypeface(AssetManager assets) {
        return FontHelper.getRobotoThin(assets);
    }
}
