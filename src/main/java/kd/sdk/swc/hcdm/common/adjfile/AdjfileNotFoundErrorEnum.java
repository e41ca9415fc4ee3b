/*
 * Why no usable adjustment file version was found for a person at a date. The texts are
 * MessageFormat patterns: FILE_NOT_PERMISSION takes person name, employee number and
 * administrative organisation; COVER_UNABLE_FILE takes employee number and the disabled date
 * ranges; BSED_BEFORE_FILE takes the employee number. The two date errors put the person before a
 * full-width colon, which AdjFileApplicationService.msgNoPrefix cuts off.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 定调薪档案匹配失败原因
 */
public enum AdjfileNotFoundErrorEnum {
    /**
     * 档案不存在
     */
    NOT_EXISIT_FILE(new SWCI18NParam("未找到定调薪档案。", "AdjfileNotFoundErrorEnum_0", "swc-hcdm-common")),
    /**
     * 档案在生效日期处于禁用状态
     */
    COVER_UNABLE_FILE(new SWCI18NParam("工号{0}：定调薪档案在{1}处于禁用状态，请调整生效日期。",
            "AdjfileNotFoundErrorEnum_1", "swc-hcdm-common")),
    /**
     * 生效日期早于档案最早生效日期
     */
    BSED_BEFORE_FILE(new SWCI18NParam("工号{0}：生效日期早于定调薪档案的最早生效日期，请调整生效日期。",
            "AdjfileNotFoundErrorEnum_2", "swc-hcdm-common")),
    /**
     * 无档案权限
     */
    FILE_NOT_PERMISSION(new SWCI18NParam("无{0}（{1}）在行政组织“{2}”下的定调薪档案权限。",
            "AdjfileNotFoundErrorEnum_3", "swc-hcdm-common"));

    private final SWCI18NParam localeName;

    AdjfileNotFoundErrorEnum(SWCI18NParam localeName) {
        this.localeName = localeName;
    }

    public SWCI18NParam getLocaleName() {
        return localeName;
    }
}
