/* Stand-in for the payroll base's object checks: null, a zero number, blank text and empty collections count as empty. */
package kd.swc.hsbp.common.util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class SWCObjectUtils {
    private SWCObjectUtils() {
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof Number) {
            return new BigDecimal(obj.toString()).signum() == 0;
        }
        if (obj instanceof CharSequence) {
            return obj.toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return obj instanceof Object[] && ((Object[]) obj).length == 0;
    }
}
