/* Host stand-in: the server's clock. */
package kd.bos.servicehelper;

import java.util.Date;

public final class TimeServiceHelper {
    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
