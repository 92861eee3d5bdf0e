package com.valdaza.apps.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view controller over an inflated layout: holds the context and the layout's root.
 */
public class BaseLayoutView {

    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewGroup root;

    public BaseLayoutView(Context context, ViewGroup root) {
        this.context = context;
        this.root = root;
    }

    public Context getContext() {
        return context;
    }

    /** Dialogs opened from this view are themed by the same context. */
    public Context getDialogContext() {
        return context;
    }

    public ViewGroup getRootView() {
        return root;
    }

    public View findView(int id) {
        return root.findViewById(id);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(convertDpToPixel(dp, context));
    }

    /** The name some callers use for {@link #dpToPx(Context, int)}. */
    public static int dipToPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The root of the layout the activity has already set as its content. */
    public static ViewGroup createContentView(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    public String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }
}
