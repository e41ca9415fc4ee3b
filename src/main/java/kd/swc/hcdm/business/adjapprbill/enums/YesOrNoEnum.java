/*
 * A yes/no flag stored as "1"/"0" (the bill's draft flag, the success flag of a sync log row).
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 是否
 */
public enum YesOrNoEnum {
    /**
     * 是
     */
    YES("1"),
    /**
     * 否
     */
    NO("0");

    private final String code;

    YesOrNoEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
