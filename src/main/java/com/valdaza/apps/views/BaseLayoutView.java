package com.valdaza.apps.views;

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

    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    public String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
