/* Whether an item of a standard is an ordinary (standard) salary item or one of its special items. */
package kd.sdk.swc.hcdm.common.stdtab;

public enum SalaryItemLabelEnum {
    STANDARD("1"),
    SPECIAL("2");

    private final String code;

    SalaryItemLabelEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The label stored under this code, or null. */
    public static SalaryItemLabelEnum getByCode(String code) {
        for (SalaryItemLabelEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
