/* The dimension a coefficient table is kept by; a table's dimension field holds the code as text. */
package kd.swc.hcdm.common.enums;

public enum DimensionEnum {
    /** 行政区划 */
    AdminDivision(1),
    /** 行政组织 */
    AdminOrg(2);

    private final int code;

    DimensionEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
