/*
 * The kind of application bill a sync log row of an adjustment file comes from
 * (hcdm_syncadjfilelog.applybilltype): a salary decision bill or a salary adjustment bill.
 */
package kd.swc.hcdm.common.enums;

/**
 * 申请单据类型
 */
public enum ApplyBillTypeEnum {
    /**
     * 定薪申请单
     */
    DEC("1"),
    /**
     * 调薪申请单
     */
    ADJ("2");

    private final String code;

    ApplyBillTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
