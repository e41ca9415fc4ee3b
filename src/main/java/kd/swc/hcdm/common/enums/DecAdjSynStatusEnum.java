/*
 * The status of an adjustment person's sync to the adjustment file (hcdm_adjapprperson.synstatus,
 * column fsynstatus): waiting, done, failed. Waiting and failed persons are synchronized again.
 */
package kd.swc.hcdm.common.enums;

/**
 * 定调薪数据同步状态
 */
public enum DecAdjSynStatusEnum {
    /**
     * 待同步
     */
    TO_SYNC("0"),
    /**
     * 同步成功
     */
    SUCCESS("1"),
    /**
     * 同步失败
     */
    FAILED("2");

    private final String code;

    DecAdjSynStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
