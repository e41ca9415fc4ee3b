/*
 * How the amount of an adjustment row is calculated (calctype of the bill detail): by salary grade
 * and rank of the standard, by a ratio of the current salary, or as a given amount.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 计算方式
 */
public enum CalcType {
    /**
     * 按薪档薪级
     */
    GRADE_RANK("1"),
    /**
     * 按比例
     */
    RATIO("2"),
    /**
     * 按金额
     */
    AMOUNT("3");

    private final String code;

    CalcType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant whose code is the given one, or null when none has it.
     */
    public static CalcType getByCode(String code) {
        for (CalcType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
