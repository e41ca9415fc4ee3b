/* Host stand-in: a long field. */
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    @Override
    public Class<?> getPropertyType() {
        return Long.class;
    }

    @Override
    public String sqlType() {
        return "BIGINT";
    }

    @Override
    public Object convert(Object value) {
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    @Override
    public Object defaultValue() {
        return 0L;
    }
}
