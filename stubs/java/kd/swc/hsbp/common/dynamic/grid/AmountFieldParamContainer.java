/* Payroll base stand-in: an amount column of a dynamic entry grid, with the currency column that controls it. */
package kd.swc.hsbp.common.dynamic.grid;

public class AmountFieldParamContainer extends DecimalFieldParamContainer {
    private String controlPropName;
    private String currencyFieldId;

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    public String getCurrencyFieldId() {
        return currencyFieldId;
    }

    public void setCurrencyFieldId(String currencyFieldId) {
        this.currencyFieldId = currencyFieldId;
    }
}
