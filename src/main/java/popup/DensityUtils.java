/*
 * Converts dp to pixels by scaling by densityDpi divided by 160.
 */
package popup;

import android.content.Context;

public class DensityUtils {

  public static float toPixels(final float dp, final Context context) {
      return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
  }

}
