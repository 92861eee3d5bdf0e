// Stand-in for the SafeDK runtime, which no registry serves: the instrumentation hooks do nothing.
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
