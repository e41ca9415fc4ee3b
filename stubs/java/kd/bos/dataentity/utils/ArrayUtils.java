/* Host stand-in: array checks of the platform's utilities. */
package kd.bos.dataentity.utils;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
