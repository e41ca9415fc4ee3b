/*
 * Whether the confirmation link of a confirmation person has been sent
 * (hcdm_adjconfirmperson.issend). The code is what the field stores.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 调薪确认发送状态
 */
public enum AdjConfirmSendStatus {
    /**
     * 未发送
     */
    NOT_SENT("0", new SWCI18NParam("未发送", "AdjConfirmSendStatus_0", "swc-hcdm-business")),
    /**
     * 已发送
     */
    HAS_SENT("1", new SWCI18NParam("已发送", "AdjConfirmSendStatus_1", "swc-hcdm-business"));

    private final String code;

    private final SWCI18NParam nameParam;

    AdjConfirmSendStatus(String code, SWCI18NParam nameParam) {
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
