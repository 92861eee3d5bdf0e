// Stand-in for the SafeDK runtime, which no registry serves: the instrumentation hooks do nothing.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public final class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}
