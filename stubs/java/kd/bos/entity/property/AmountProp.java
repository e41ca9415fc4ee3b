/* Host stand-in: an amount field; its currency field is named by getControlPropName. */
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
    private String controlPropName;

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }
}
