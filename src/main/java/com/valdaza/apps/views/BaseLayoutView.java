package com.valdaza.apps.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.res.AssetManager;

/**
 * A view controller over an inflated layout: holds the context and the layout's root.
 */
public class BaseLayoutView {

    /** The main thread's handler, for loader threads to hand results back. */
    protected static final Handler handler = new Handler(Looper.getMainLooper());
    protected final Context context;
    protected final ViewGroup rootView;

    public BaseLayoutView(Context context, ViewGroup root) {
        this.context = context;
        this.rootView = root;
    }

    public Context getContext() {
        return context;
    }

    /** Dialogs opened from this view are themed by the same context. */
    public Context getDialogContext() {
        return context;
    }

    public Context getBaseContext() {
        return context.getApplicationContext();
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public View findViewById(int id) {
        return findView(id);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public int getColor(int resId) {
        return context.getResources().getColor(resId);
    }

    public int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void startActivity(Intent intent) {
        context.startActivity(intent);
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

    /** The name some callers use for {@link #inflateBaseLayout(Activity)}. */
    public static ViewGroup createContentView(Activity activity) {
        return inflateBaseLayout(activity);
    }

    protected static final Handler mainHandler = handler;

    /** The activity's content root, for a view built over the layout it has already set. */
    public static ViewGroup inflateBaseLayout(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public Activity getActivity() {
        return (Activity) context;
    }

    public AssetManager getAssets() {
        return context.getAssets();
    }

    public android.graphics.drawable.Drawable getDrawable(int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }

    public String getFormattedString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    /** Starts the activity in a new task, as a view's context may not be an activity. */
    public void startActivityWithFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public String getStringById(int resId) {
        return context.getString(resId);
    }

    public ViewGroup getView() {
        return rootView;
    }
}
