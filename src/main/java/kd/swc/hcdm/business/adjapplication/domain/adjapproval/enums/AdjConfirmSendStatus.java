/*
 * Whether the confirmation link of a confirmation person has been sent
 * (hcdm_adjconfirmperson.issend). The code is what the field stores.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

/**
 * 调薪确认发送状态
 */
public enum AdjConfirmSendStatus {
    /**
     * 未发送
     */
    NOT_SENT("0"),
    /**
     * 已发送
     */
    HAS_SENT("1");

    private final String code;

    AdjConfirmSendStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
