/*
 * The feedback status of a confirmation person (hcdm_adjconfirmperson.confirmstatus): waiting for
 * an answer, confirmed (online or offline) or refused online. The code is what the field stores.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

/**
 * 调薪确认反馈状态
 */
public enum AdjConfirmFeedbackStatus {
    /**
     * 待确认
     */
    NOT_CONFIRM("0"),
    /**
     * 已确认
     */
    CONFIRMED("1"),
    /**
     * 已拒绝
     */
    REFUSED("2");

    private final String code;

    AdjConfirmFeedbackStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
