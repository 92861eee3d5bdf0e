package com.android.deskclock;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView for the clock's texts.
 */
public class AndroidClockTextView extends TextView {

    public AndroidClockTextView(Context context) {
        super(context);
    }
}
