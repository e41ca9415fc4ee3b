/* Host stand-in: a decimal field. */
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    private int scale = 10;
    private int precision = 28;
    private Object defaultValueSetting;
    private boolean enableNull;
    private boolean zeroShow;

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /** The default value set with setDefaultValue (or setDefValue). */
    @Override
    public Object getDefValue() {
        return super.getDefValue() != null ? super.getDefValue() : defaultValueSetting;
    }

    @Override
    public boolean isEnableNull() {
        return enableNull;
    }

    /** Stand-in: the form's default value setting; reads of unset values keep defaultValue(). */
    public void setDefaultValue(Object defaultValue) {
        this.defaultValueSetting = defaultValue;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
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
            return enableNull ? null : BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
    }

    @Override
    public Object defaultValue() {
        return enableNull ? null : BigDecimal.ZERO;
    }
}
