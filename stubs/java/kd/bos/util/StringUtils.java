/* Host stand-in: string checks of the platform's utilities. */
package kd.bos.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
