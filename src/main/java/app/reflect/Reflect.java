package app.reflect;

import android.util.LruCache;

import androidx.annotation.NonNull;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

public class Reflect {
    /**
     * LruCache for methods
     */
    private static final LruCache<String, AccessibleObject> methodCache = new LruCache<>(100);

    /**
     * Builds a cache key for a method call based on the object, method name, and parameter types.
     * The key includes the object's class name, method name, and parameter types.
     *
     * @param object         The object on which the method is called.
     * @param methodName     The name of the method.
     * @param parameterTypes The parameter types of the method.
     * @return A string that uniquely identifies the method call in the cache.
     */
    private static String buildCacheKey(Object object, String methodName, Class<?>... parameterTypes) {
        // A Class argument keys on that class itself, so static calls through the Class and calls
        // on an instance share entries.
        Class<?> cls = object instanceof Class ? (Class<?>) object : object.getClass();

        StringBuilder key = new StringBuilder(cls.getName());
        key.append('#');
        key.append(methodName);
        // Example: "java.lang.String#indexOf(java.lang.String, int)". Null types omit the
        // parentheses, while an empty array gives "()", so the two produce different keys.
        if (parameterTypes != null) {
            key.append('(');
            int typesLength = parameterTypes.length;
            for (int i = 0; i < typesLength; i++) {
                key.append(parameterTypes[i].getName());
                if (i < typesLength - 1) {
                    key.append(", ");
                }
            }
            key.append(')');
        }

        return key.toString();
    }

    /**
     * Gets a method from the cache.
     *
     * @param key The key for the method.
     * @param <T> The type of the method.
     * @return The method from the cache, or null if the method is not in the cache.
     */
    @SuppressWarnings("unchecked")
    private static <T extends AccessibleObject> T getCached(String key) {
        synchronized (methodCache) {
            return (T) methodCache.get(key);
        }
    }

    /**
     * Puts a method into the cache.
     *
     * @param key  The key for the method.
     * @param item The method to put into the cache.
     */
    private static void putCached(String key, AccessibleObject item) {
        // Lookups that found nothing are not cached, so a missing method is searched again on
        // every call.
        if (item == null) {
            return;
        }

        synchronized (methodCache) {
            methodCache.put(key, item);
        }
    }

    public static Method findMethod(Object object, @NonNull String name, Class<?>... types) {
        if (object == null) {
            return null;
        }

        Class<?> objCls = (object instanceof Class<?>) ? (Class<?>) object : object.getClass();

        String key = buildCacheKey(object, name, types);
        Method method = getCached(key);
        if (method != null) {
            return method;
        }

        // Walks from the class up through its superclasses and stops at the first declared match.
        // Non-public methods are made accessible so invoke can call them.
        do {
            try {
                method = objCls.getDeclaredMethod(name, types);
                if (method != null) {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }

                    break;
                }
            } catch (NoSuchMethodException ignored) {}
        } while (objCls != null && (objCls = objCls.getSuperclass()) != null);

        putCached(key, method);

        return method;
    }

    /**
     * Returns null when the method is not found, when invoke throws (the stack trace is printed),
     * or when the method returns null or is void.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeMethod(Object object, @NonNull String name, Class[] types, Object... args) {
        T result = null;

        try {
            // Find the method by its object, name, and parameter types
            Method method = Reflect.findMethod(object, name,
                    types
            );
            if (method != null) {
                // Invoke the method on the given object with the provided arguments
                return (T) method.invoke(object, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parameter types are the arguments' runtime classes and must match the declaration exactly.
     * For example, an Integer argument does not match an int parameter.
     */
    public static <T> T invokeWithArgs(Object object, @NonNull String name, Object... args) {
        int argc = (args == null ? 0 : args.length);
        Class<?>[] argTypes = new Class[argc];
        for (int i = 0; i < argc; i++) {
            argTypes[i] = args != null ? args[i].getClass() : null;
        }

        return invokeMethod(object, name, argTypes, args);
    }

    /**
     * Returns null when the class cannot be loaded. The Class object is passed as the receiver,
     * which invoke ignores for static methods.
     */
    public static <T> T invokeStatic(String className, @NonNull String name, Object... args) {
        try {
            Class<?> cls = Class.forName(className);

            return invokeWithArgs(cls, name, args);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

}
