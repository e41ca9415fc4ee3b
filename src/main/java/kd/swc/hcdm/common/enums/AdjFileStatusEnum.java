package kd.swc.hcdm.common.enums;

/**
 * Bill statuses of the adjustment file and the versioned base data it refers to.
 */
public enum AdjFileStatusEnum {

    AUDIT("C");

    private final String code;

    AdjFileStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
