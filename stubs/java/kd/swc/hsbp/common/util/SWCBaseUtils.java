/* Stand-in for the payroll base's utilities: the earliest and latest dates of history data, empty objects. */
package kd.swc.hsbp.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class SWCBaseUtils {
    private SWCBaseUtils() {
    }

    /** 1900-01-01, the start before every effective date. */
    public static Date getMinEffectDate() {
        return Date.from(LocalDate.of(1900, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** 2999-12-31, the end of open-ended history data. */
    public static Date getMaxLoseEffectDate() {
        return Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** No object, or one without an id (an empty reference), is empty. */
    public static boolean isEmpty(DynamicObject obj) {
        return obj == null || obj.getLong("id") == 0L;
    }
}
