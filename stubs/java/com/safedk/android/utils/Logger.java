// Stand-in for the SafeDK runtime, which no registry serves: the instrumentation hooks do nothing.
package com.safedk.android.utils;

public final class Logger {
    public static void d(String message) {
    }

    public static void d(String tag, String message) {
    }
}
