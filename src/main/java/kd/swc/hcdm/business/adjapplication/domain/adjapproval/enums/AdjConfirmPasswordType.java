/*
 * How a confirmation person signs in to the confirmation page, as set on the approval scheme
 * (hcdm_adjapprovescm.passwordtype): the confirmation account's own password, the payslip
 * password, or the mobile number with an image and an SMS code.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

/**
 * 调薪确认密码方式
 */
public enum AdjConfirmPasswordType {
    /**
     * 调薪确认密码
     */
    ADJ_CONFIRM_PASSWORD("1"),
    /**
     * 工资条密码
     */
    PAYSLIP_PASSWORD("2"),
    /**
     * 手机验证码
     */
    PHONE_VERIFY_CODE("3");

    private final String code;

    AdjConfirmPasswordType(String code) {
        this.code = code;
    }

    /**
     * The type whose code is the given one, or null when none has it.
     */
    public static AdjConfirmPasswordType getByCode(String code) {
        for (AdjConfirmPasswordType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
