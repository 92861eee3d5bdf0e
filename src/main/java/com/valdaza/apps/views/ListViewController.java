package com.valdaza.apps.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jrummyapps.rominstaller.R;

/**
 * A controller of a layout with a list and a progress view ({@code R.id.list_progress}) shown
 * while the list loads.
 */
public class ListViewController extends ViewController {

    protected ListView lv;

    public ListViewController(Context context, ViewGroup rootView) {
        super(context, rootView);
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public Context getAppContext() {
        return context.getApplicationContext();
    }

    public void showProgress() {
        findViewById(R.id.list_progress).setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        findViewById(R.id.list_progress).setVisibility(View.GONE);
    }

    public void showListView() {
        lv.setVisibility(View.VISIBLE);
    }

    public void hideListView() {
        lv.setVisibility(View.GONE);
    }

    /** The activity the views live in, or null. */
    public Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The activity's parent (an activity group), or null. */
    public Activity getParentActivity() {
        Activity activity = getActivity();
        return activity != null ? activity.getParent() : null;
    }
}
