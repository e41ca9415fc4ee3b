/*
 * The confirmation status of an adjustment person (hcdm_adjapprperson.confirmstatus, column
 * fconfirmstatus): only confirmed persons are synchronized to the adjustment files.
 */
package kd.swc.hcdm.common.enums;

/**
 * 调薪确认状态
 */
public enum ConfirmStatusEnum {
    /**
     * 未确认
     */
    UN_CONFIRM("0"),
    /**
     * 已确认
     */
    HAS_CONFIRM("1");

    private final String code;

    ConfirmStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
