/* Payroll base stand-in: a text column of a dynamic entry grid. */
package kd.swc.hsbp.common.dynamic.grid;

public class TextFieldParamContainer extends FieldParamContainer {
    private int maxLength = 255;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
