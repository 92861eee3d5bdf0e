package com.valdaza.apps.views;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A controller of an inflated layout's views; its workers hand results back through the main
 * thread's {@code handler}.
 */
public class ViewController extends BaseLayoutView {

    public ViewController(Context context, ViewGroup rootView) {
        super(context, rootView);
    }
}
