/*
 * The operation that synchronized an approval bill to the adjustment files
 * (hcdm_syncadjfilelog.operation); the scheduled sync task is the only one the code names.
 */
package kd.swc.hcdm.common.enums;

/**
 * 同步操作
 */
public enum SynOperationEnum {
    /**
     * 定时任务
     */
    TIMER_TASK("1");

    private final String code;

    SynOperationEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
