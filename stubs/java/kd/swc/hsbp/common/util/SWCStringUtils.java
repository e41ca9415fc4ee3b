/* Stand-in for the payroll base's string utilities. */
package kd.swc.hsbp.common.util;

public final class SWCStringUtils {
    private SWCStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
