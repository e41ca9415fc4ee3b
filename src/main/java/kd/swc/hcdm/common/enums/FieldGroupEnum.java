/*
 * The group of a detail field of the adjustment bill grid (hcdm_adjdetailfield.group): each group
 * becomes one column group of the grid.
 */
package kd.swc.hcdm.common.enums;

/**
 * 明细字段分组
 */
public enum FieldGroupEnum {
    /**
     * 人员信息
     */
    PERSON_INFO("1"),
    /**
     * 任职信息
     */
    STRUCT_INFO("2"),
    /**
     * 当前薪酬信息
     */
    CURR_INFO("3"),
    /**
     * 上次调薪信息
     */
    LASTADJ_INFO("4"),
    /**
     * 定调薪信息
     */
    DEC_INFO("5");

    private final String code;

    FieldGroupEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
