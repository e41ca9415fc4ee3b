/*
 * The type of a salary adjustment event (hcdm_salaryadjevent.eventtype). The codes are those of the
 * data source of a salary adjustment record (hcdm_salaryadjrecord.datasource), whose value the event
 * takes over: "3" is a record synchronized from an approval bill.
 */
package kd.swc.hcdm.common.enums;

/**
 * 定调薪事件类型
 */
public enum EventTypeEnum {
    /**
     * 初始化
     */
    INIT("1"),
    /**
     * 定调薪记录导入
     */
    SALARYADJRECORD_IMPORT("2"),
    /**
     * 单据同步
     */
    DECADJ("3");

    private final String code;

    EventTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
