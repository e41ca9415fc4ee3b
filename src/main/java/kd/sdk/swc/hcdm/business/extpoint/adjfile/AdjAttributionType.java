/*
 * The attribution type of an adjustment reason, detail field or field configuration
 * (attributiontype): salary decision or salary adjustment. Records of the two types are versioned
 * differently in the adjustment file.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

/**
 * 定调薪归属类型
 */
public enum AdjAttributionType {
    /**
     * 定薪
     */
    DECATTRTYPE("1"),
    /**
     * 调薪
     */
    ADJATTRTYPE("2");

    private final String code;

    AdjAttributionType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant whose code is the given one, or null when none has it.
     */
    public static AdjAttributionType getByCode(String code) {
        for (AdjAttributionType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
