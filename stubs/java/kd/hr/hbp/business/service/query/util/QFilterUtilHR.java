/*
 * Stand-in for the HR base's filter utilities: writes a filter value as SQL text. Text and dates
 * are quoted (a quote inside is doubled), numbers are written as they are, booleans as '1' or '0',
 * and a collection or array becomes its items joined by commas.
 */
package kd.hr.hbp.business.service.query.util;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class QFilterUtilHR {
    private QFilterUtilHR() {
    }

    public static String parametertoString(Object value) {
        if (value instanceof Collection) {
            List<String> items = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> items.add(parametertoString(item)));
            return String.join(",", items);
        }
        if (value != null && value.getClass().isArray()) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(parametertoString(Array.get(value, i)));
            }
            return String.join(",", items);
        }
        if (value == null) {
            return "null";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "'1'" : "'0'";
        }
        if (value instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) + "'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
