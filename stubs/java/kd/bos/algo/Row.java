/* Host stand-in: one row of a DataSet; fields are found by name regardless of case. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.dataset.AbstractRow;

public class Row extends AbstractRow {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Row(Map<String, Object> values) {
        values.forEach((k, v) -> this.values.put(k.toLowerCase(), v));
    }

    private String key(String field) {
        String key = field.toLowerCase();
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("no field " + field + " in row " + values.keySet());
        }
        return key;
    }

    public Object get(String field) {
        return values.get(key(field));
    }

    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    public Integer getInteger(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Boolean getBoolean(String field) {
        Object value = get(field);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    /** Stand-in: the row's fields by lower-case name. */
    public Map<String, Object> values() {
        return values;
    }
}
