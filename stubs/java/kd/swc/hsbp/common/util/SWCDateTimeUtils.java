/*
 * Stand-in for the payroll base's date utilities. Dates of history data are compared by day: a
 * range bsed to bsled covers every day from bsed to bsled, both included; an empty bsled is an
 * open end, an empty bsed or date covers nothing.
 */
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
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

    /** The date moved by whole days, its time of day kept. */
    public static Date addDay(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Parses yyyy-MM-dd. */
    public static Date parseDate(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        return format.parse(text);
    }

    public static int getYear(Date date) {
        return day(date).getYear();
    }

    /** The month, 1 to 12. */
    public static int getMonth(Date date) {
        return day(date).getMonthValue();
    }

    /** The day of the month. */
    public static int getDay(Date date) {
        return day(date).getDayOfMonth();
    }

    /** Days from the first date's day to the second's: negative when the second is earlier. */
    public static long getTwoDateBetweenDays(Date from, Date to) {
        return ChronoUnit.DAYS.between(day(from), day(to));
    }

    /** Whether two ranges share a day; both ends are included and an empty end is open. */
    public static boolean isDateRangeOverlap(Date bsed, Date bsled, Date otherBsed, Date otherBsled) {
        return (otherBsled == null || !day(bsed).isAfter(day(otherBsled)))
                && (bsled == null || !day(otherBsed).isAfter(day(bsled)));
    }
}
