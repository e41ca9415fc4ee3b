/* Stand-in for the payroll base's string utilities. */
package kd.swc.hsbp.common.util;

import java.util.Objects;

public final class SWCStringUtils {
    private SWCStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
