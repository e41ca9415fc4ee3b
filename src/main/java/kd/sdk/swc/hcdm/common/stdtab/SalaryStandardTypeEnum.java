/* The kind of a salary standard: a broadband standard or a salary-count standard. */
package kd.sdk.swc.hcdm.common.stdtab;

public enum SalaryStandardTypeEnum {
    BROADBAND("1"),
    SALARYCOUNT("2");

    private final String code;

    SalaryStandardTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
