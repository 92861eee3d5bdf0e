/*
 * show adds the text set by setContent as a full-size TextView over root, unless the
 * "fb_help_overlay_shown" preference is already true. A tap on it removes it, sets that preference
 * so later show calls return at once, then calls the listener. setContent must come before show.
 * When show returns early, the listener is never called.
 */
package com.valdaza.file.manager.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prefs.SharedPrefs;

/**
 * A dimmed help text over the whole screen, shown the first time only; a tap dismisses it.
 */
public class HelpOverlay {

    private final Activity activity;
    private final ViewGroup root;
    private String content;

    public HelpOverlay(Activity activity, ViewGroup root) {
        this.activity = activity;
        this.root = root;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void show(final OverlayListener listener) {
        final SharedPrefs prefs = new SharedPrefs(activity);
        if (prefs.getBoolean("fb_help_overlay_shown", false)) {
            return;
        }
        final TextView overlay = new TextView(activity);
        overlay.setText(content);
        overlay.setTextColor(0xFFFFFFFF);
        // Alpha 0xCC gives a mostly opaque black that dims the screen behind the text.
        overlay.setBackgroundColor(0xCC000000);
        overlay.setGravity(Gravity.CENTER);
        overlay.setPadding(32, 32, 32, 32);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(overlay);
                // The flag is saved only on a tap, so leaving without tapping shows the overlay
                // again next time.
                prefs.putBoolean("fb_help_overlay_shown", true);
                listener.onDismiss();
            }
        });
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
