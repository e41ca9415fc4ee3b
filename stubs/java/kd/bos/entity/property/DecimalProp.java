/* Host stand-in: a decimal field. */
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    private int scale = 10;

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public Class<?> getPropertyType() {
        return BigDecimal.class;
    }

    @Override
    public String sqlType() {
        return "DECIMAL(28,10)";
    }

    @Override
    public Object convert(Object value) {
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
    }

    @Override
    public Object defaultValue() {
        return BigDecimal.ZERO;
    }
}
