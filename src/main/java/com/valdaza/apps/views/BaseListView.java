package com.valdaza.apps.views;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jrummyapps.rominstaller.R;

/** A view controller over a ListView it makes and puts in the activity's list container. */
public class BaseListView extends BaseLayoutView {

    protected final Activity activity;
    protected final ListView listView;

    public BaseListView(Activity activity) {
        super(activity, (ViewGroup) activity.findViewById(R.id.list_container));
        this.activity = activity;
        listView = new ListView(activity);
        rootView.addView(listView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Activity getActivity() {
        return activity;
    }
}
