package com.android.deskclock;

import android.widget.TextView;

/**
 * Only subclasses can construct this view.
 */
public class AndroidClockTextView extends TextView {

    /**
     * Always passes a null context to TextView.
     */
    protected AndroidClockTextView() {
        super(null);
    }
}
