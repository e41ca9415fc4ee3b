/* Host stand-in: a check box field; "1" and "true" read as true. */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    @Override
    public Class<?> getPropertyType() {
        return Boolean.class;
    }

    @Override
    public String sqlType() {
        return "CHAR(1)";
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof Boolean) {
            return value;
        }
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    @Override
    public Object defaultValue() {
        return Boolean.FALSE;
    }
}
