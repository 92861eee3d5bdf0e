package com.valdaza.apps.views;

import android.content.Context;

import popup.DensityUtils;

/** Sizes in dp turned into pixels. */
public class ViewUtils {

    public static float toPixels(int dp, Context context) {
        return DensityUtils.toPixels(dp, context);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(DensityUtils.toPixels(dp, context));
    }

    /** As a size: at least one pixel. */
    public static int toPixelSize(Context context, int dp) {
        return Math.max(1, (int) (DensityUtils.toPixels(dp, context) + 0.5f));
    }
}
