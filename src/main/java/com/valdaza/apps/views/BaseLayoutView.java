package com.valdaza.apps.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view controller over an inflated layout: holds the context and the layout's root.
 */
public class BaseLayoutView {

    private final Context context;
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
}
