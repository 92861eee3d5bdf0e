package com.valdaza.apps.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A controller of an inflated layout's views, with the main thread's handler for its workers.
 */
public class ViewController {

    public static final Handler handler = new Handler(Looper.getMainLooper());
    protected final Context context;
    protected final ViewGroup rootView;

    public ViewController(Context context, ViewGroup rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public Context getContext() {
        return context;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
