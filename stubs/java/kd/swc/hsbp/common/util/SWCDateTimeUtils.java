/*
 * Stand-in for the payroll base's date utilities. Dates of history data are compared by day: a
 * range bsed to bsled covers every day from bsed to bsled, both included; an empty bsled is an
 * open end, an empty bsed or date covers nothing.
 */
package kd.swc.hsbp.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class SWCDateTimeUtils {
    private SWCDateTimeUtils() {
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** The start of the date's day. */
    public static Date getDayDate(Date date) {
        return date == null ? null : toDate(day(date));
    }

    public static Date getTodayDateWithoutTime() {
        return toDate(LocalDate.now());
    }

    /** 2999-12-31, the end of open-ended history data. */
    public static Date getMaxBsled() {
        return toDate(LocalDate.of(2999, 12, 31));
    }

    public static boolean isCover(Date date, Date bsed, Date bsled) {
        if (date == null || bsed == null) {
            return false;
        }
        LocalDate d = day(date);
        return !d.isBefore(day(bsed)) && (bsled == null || !d.isAfter(day(bsled)));
    }

    /** Whether the first date's day is before the second's. */
    public static boolean dayBefore(Date date, Date other) {
        return date != null && other != null && day(date).isBefore(day(other));
    }

    public static boolean dayAfter(Date date, Date other) {
        return date != null && other != null && day(date).isAfter(day(other));
    }

    public static boolean dayEquals(Date date, Date other) {
        return date != null && other != null && day(date).isEqual(day(other));
    }
}
