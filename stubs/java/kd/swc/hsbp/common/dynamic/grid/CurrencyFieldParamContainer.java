/* Payroll base stand-in: a currency column of a dynamic entry grid (base data bd_currency). */
package kd.swc.hsbp.common.dynamic.grid;

public class CurrencyFieldParamContainer extends BasedataFieldParamContainer {
    public CurrencyFieldParamContainer() {
        setBaseEntityId("bd_currency");
    }
}
