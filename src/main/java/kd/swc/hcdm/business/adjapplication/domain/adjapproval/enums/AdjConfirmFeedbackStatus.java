/*
 * The feedback status of a confirmation person (hcdm_adjconfirmperson.confirmstatus): waiting for
 * an answer, confirmed (online or offline) or refused online. The code is what the field stores.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 调薪确认反馈状态
 */
public enum AdjConfirmFeedbackStatus {
    /**
     * 待确认
     */
    NOT_CONFIRM("0", new SWCI18NParam("待确认", "AdjConfirmFeedbackStatus_0", "swc-hcdm-business")),
    /**
     * 已确认
     */
    CONFIRMED("1", new SWCI18NParam("已确认", "AdjConfirmFeedbackStatus_1", "swc-hcdm-business")),
    /**
     * 已拒绝
     */
    REFUSED("2", new SWCI18NParam("已拒绝", "AdjConfirmFeedbackStatus_2", "swc-hcdm-business"));

    private final String code;

    private final SWCI18NParam nameParam;

    AdjConfirmFeedbackStatus(String code, SWCI18NParam nameParam) {
        this.code = code;
        this.nameParam = nameParam;
    }

    public String getCode() {
        return code;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }
}
