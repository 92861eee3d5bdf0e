// Stand-in for ShowcaseView (com.espian.showcaseview, 4.x), which no registry serves.
// Written from the project's calls: a dimmed overlay over the activity with a title and a
// message; a tap hides it and tells the listener.
package com.espian.showcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShowcaseView extends LinearLayout {

    public static class ConfigOptions {
        /** Whether a tap outside the showcase hides it; the overlay hides on any tap here. */
        public boolean hideOnClickOutside = true;
    }

    public interface OnShowcaseEventListener {
        void onShowcaseViewHide(ShowcaseView showcaseView);
    }

    private OnShowcaseEventListener listener;

    private ShowcaseView(Activity activity, String title, String message) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xcc000000);
        setClickable(true);
        for (String text : new String[] { title, message }) {
            TextView view = new TextView(activity);
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setPadding(32, 16, 32, 16);
            addView(view);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public static ShowcaseView insertShowcaseView(float x, float y, Activity activity, String title,
            String message, ConfigOptions options) {
        ShowcaseView view = new ShowcaseView(activity, title, message);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        this.listener = listener;
    }

    /** Hides the showcase. */
    public void hide() {
        if (getVisibility() == GONE) return;
        setVisibility(GONE);
        if (listener != null) listener.onShowcaseViewHide(this);
    }
}
