/* Stand-in for the payroll base's utilities: the earliest effective date of history data. */
package kd.swc.hsbp.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class SWCBaseUtils {
    private SWCBaseUtils() {
    }

    /** 1900-01-01, the start before every effective date. */
    public static Date getMinEffectDate() {
        return Date.from(LocalDate.of(1900, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
