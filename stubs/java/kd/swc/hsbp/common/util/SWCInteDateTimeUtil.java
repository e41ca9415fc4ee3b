/* Stand-in for the payroll base's date display utilities: a date as yyyy-MM-dd, no date as empty text. */
package kd.swc.hsbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SWCInteDateTimeUtil {
    private SWCInteDateTimeUtil() {
    }

    public static String formateDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
