/* The sequence number of a value field within one cell of a standard grid. */
package kd.swc.hcdm.common.enums;

public enum SalaryStdGridFieldSeqEnum {
    /** 薪点数 */
    SALARY_COUNT_SEQ(0),
    /** 最小值（金额） */
    MIN_SEQ(1);

    private final int code;

    SalaryStdGridFieldSeqEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
