/*
 * Reads the static libcore.io.Libcore.os object by reflection once, when the class loads, and
 * calls its public lstat(String) method on it. Each step catches its own exceptions, so lstat
 * returns null on any failure rather than throwing, and callers must check for null.
 */
package com.jrummyapps.android.opersys;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective access to {@code libcore.io.Libcore.os}, used on devices without {@code android.system.Os}.
 */
public final class LibcoreReflection {

    /**
     * Resolved once during class initialization. It stays null if the class or field can't be
     * read, and then findMethod and invokeMethod both fall into their catch blocks and return
     * null.
     */
    private static final Object libcoreOs = loadLibcoreOs();

    private static Method findMethod(String name, Class<?>... parameterTypes) {
        try {
            return libcoreOs.getClass().getMethod(name, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object loadLibcoreOs() {
        try {
            Class<?> libcoreClass = Class.forName("libcore.io.Libcore");
            Field os = libcoreClass.getDeclaredField("os");
            // The field is not public, so access must be forced before get(null) can read the
            // static value.
            if (!os.isAccessible()) os.setAccessible(true);
            return os.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object invokeMethod(Method method, Object... args) {
        try {
            return method.invoke(libcoreOs, args);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static Object lstat(String path) {
        return invokeMethod(findMethod("lstat", String.class), path);
    }
}
