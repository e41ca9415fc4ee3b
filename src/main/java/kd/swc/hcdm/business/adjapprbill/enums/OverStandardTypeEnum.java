/* Where a value lies against a person's grade/rank range of a standard: within it, below it or above it. */
package kd.swc.hcdm.business.adjapprbill.enums;

public enum OverStandardTypeEnum {
    WITHIN_LIMIT("0"),
    BELOW_LIMIT("1"),
    UPPER_LIMIT("2");

    private final String code;

    OverStandardTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
