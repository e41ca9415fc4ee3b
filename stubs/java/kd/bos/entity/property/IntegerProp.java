/* Host stand-in: an integer field. */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    @Override
    public Class<?> getPropertyType() {
        return Integer.class;
    }

    @Override
    public String sqlType() {
        return "INT";
    }

    @Override
    public Object convert(Object value) {
        if (value == null || "".equals(value)) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    @Override
    public Object defaultValue() {
        return 0;
    }
}
