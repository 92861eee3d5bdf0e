/*
 * Array helpers in which isEmpty treats null and zero-length arrays alike, and contains uses it to
 * return false before scanning.
 */
package app.reflect;

public class ArrayUtils {
    public static <T> boolean contains(T[] arr, T target) {
        if (isEmpty(arr)) {
            return false;
        }
        for (T t : arr) {
            // The identity check lets a null target match a null element, since equals is only
            // tried when the target is non-null.
            if (t == target) {
                return true;
            }
            if (target != null && target.equals(t)) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean isEmpty(T[] object) {
        return (object == null || object.length == 0);
    }

}
