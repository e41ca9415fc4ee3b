/*
 * How a broadband standard's figures are derived: from the rank values, from midpoint and width,
 * or from midpoint and gear difference. The code is what a standard's calculation-method entity
 * carries as text ("1", "2", "3").
 */
package kd.sdk.swc.hcdm.common.stdtab;

public enum CalculationMethodEnum {
    /** 按薪级薪档：rank values are entered, midpoint, gear difference and width follow. */
    GRADE_RANK(1),
    /** 中点值-宽度：midpoint and width are entered. */
    MEDIAN_WIDTH(2),
    /** 中点值-档差：midpoint and gear difference are entered. */
    MEDIAN_GEAR(3);

    private final int code;

    CalculationMethodEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
