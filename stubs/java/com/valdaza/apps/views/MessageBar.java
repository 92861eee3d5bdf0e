// Stand-in for the MessageBar library (an undo bar), which no registry serves. Written from the
// project's calls: a message with one action button at the bottom of the activity.
package com.valdaza.apps.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the MessageBar library (an undo bar at the bottom of the activity): a message with
 * one action button; clicking the action hands the shown token to the listener and hides the bar.
 */
public class MessageBar {

    public interface OnMessageClickListener {
        void onMessageClick(Parcelable token);
    }

    private final LinearLayout bar;
    private final TextView message;
    private final Button action;
    private Parcelable token;
    private OnMessageClickListener listener;

    public MessageBar(Context context) {
        bar = new LinearLayout(context);
        bar.setBackgroundColor(0xee222222);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(context);
        bar.addView(action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Parcelable shown = token;
                hide();
                if (listener != null) listener.onMessageClick(shown);
            }
        });
        bar.setVisibility(View.GONE);
        ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(bar,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show(String text, String actionText, int iconRes, Parcelable token) {
        this.token = token;
        message.setText(text);
        action.setText(actionText);
        action.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        bar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        bar.setVisibility(View.GONE);
        token = null;
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }
}
