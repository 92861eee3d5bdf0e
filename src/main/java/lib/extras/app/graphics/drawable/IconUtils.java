package lib.extras.app.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * App icons drawn at one size for lists.
 */
public class IconUtils {

    /** The launcher icon size, 48dp. */
    private static int iconSize(Resources res) {
        return Math.round(48 * res.getDisplayMetrics().density);
    }

    /** The icon redrawn at the launcher icon size. */
    public static Drawable scaleIcon(Resources res, Drawable icon) {
        int size = iconSize(res);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return new BitmapDrawable(res, bitmap);
    }

    /** The system's default app icon. */
    public static Drawable defaultIcon(Resources res) {
        return scaleIcon(res, Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon));
    }

    /** The name some callers use for {@link #defaultIcon(Resources)}. */
    public static Drawable getDefaultIcon(Resources res) {
        return defaultIcon(res);
    }
}
