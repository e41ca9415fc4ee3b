/* Whether a rank of a standard is an ordinary (standard) rank or a special one (midpoint, width, ...). */
package kd.sdk.swc.hcdm.common.stdtab;

public enum SalaryRankLabelEnum {
    STANDARD("1"),
    SPECIAL("2");

    private final String code;

    SalaryRankLabelEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
