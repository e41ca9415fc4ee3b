/*
 * How a confirmation person answers (hcdm_adjconfirmperson.confirmtype): online through the
 * confirmation link, or offline with a signed letter recorded by the HR user.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

/**
 * 调薪确认方式
 */
public enum AdjConfirmConfirmType {
    /**
     * 线上确认
     */
    ON_LINE("0"),
    /**
     * 线下确认
     */
    OFF_LINE("1");

    private final String code;

    AdjConfirmConfirmType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
