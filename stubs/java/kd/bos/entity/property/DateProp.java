/* Host stand-in: a date field; text is read as yyyy-MM-dd (or with a time). */
package kd.bos.entity.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateProp extends FieldProp {
    @Override
    public Class<?> getPropertyType() {
        return Date.class;
    }

    @Override
    public String sqlType() {
        return "TIMESTAMP";
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof Date || "".equals(value)) {
            return "".equals(value) ? null : value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
