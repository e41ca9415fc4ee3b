/* A decimal field's constraint: the number of decimal places its values are kept to. */
package kd.swc.hcdm.business.converter;

public class DecimalConverter {
    private final int scale;

    public DecimalConverter(int scale) {
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }
}
