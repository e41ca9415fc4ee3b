/* Host stand-in: the platform's string utilities (blank and empty checks, joins). */
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean endsWith(String text, String suffix) {
        return text != null && suffix != null && text.endsWith(suffix);
    }

    public static String substringAfter(String text, String separator) {
        int at = text == null ? -1 : text.indexOf(separator);
        return text == null ? null : at < 0 ? "" : text.substring(at + separator.length());
    }

    public static String join(Object[] items, String separator) {
        return Arrays.stream(items).map(String::valueOf).collect(Collectors.joining(separator));
    }

    public static String join(Iterable<?> items, String separator) {
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            text.append(text.length() == 0 ? "" : separator).append(item);
        }
        return text.toString();
    }
}
