/* Host stand-in: the system time zone is the machine's. */
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {
    private KDDateUtils() {
    }

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
