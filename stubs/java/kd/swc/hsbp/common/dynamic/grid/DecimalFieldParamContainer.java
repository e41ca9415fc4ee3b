/* Payroll base stand-in: a decimal column of a dynamic entry grid: may it stay empty, its scale, input mask and display format. */
package kd.swc.hsbp.common.dynamic.grid;

public class DecimalFieldParamContainer extends FieldParamContainer {
    private boolean enableNull;
    private int scale = 10;
    private int precision = 23;
    private String mask;
    private String displayFormatString;

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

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

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }
}
