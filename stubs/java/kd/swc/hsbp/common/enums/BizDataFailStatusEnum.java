/* Stand-in for the payroll base's failure statuses of pushed business data. */
package kd.swc.hsbp.common.enums;

public enum BizDataFailStatusEnum {
    FAILSTATUS_0("failstatus_0", "调用下游服务失败。");

    private final String code;
    private final String name;

    BizDataFailStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
