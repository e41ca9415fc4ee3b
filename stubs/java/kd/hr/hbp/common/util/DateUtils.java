/* Stand-in for the HR base's date utilities: date-times as the platform writes them, yyyy-MM-dd HH:mm:ss. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    /** Parses yyyy-MM-dd HH:mm:ss; other text fails with ParseException. */
    public static Date parseDateTime(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        return format.parse(text);
    }
}
