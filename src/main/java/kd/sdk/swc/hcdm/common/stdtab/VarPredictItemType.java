/*
 * The role of a special item: an independent variable (entered, the same in every rank of a grade)
 * or a predicted value (derived, so fixed in the grid).
 */
package kd.sdk.swc.hcdm.common.stdtab;

public enum VarPredictItemType {
    variable("1"),
    predict("2");

    private final String code;

    VarPredictItemType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The type stored under this code, or null for an item that is neither. */
    public static VarPredictItemType getByCode(String code) {
        for (VarPredictItemType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
