/*
 * The first step at which matching a person to a standard failed: no scheme version on the date,
 * the date outside the given scheme version, the item not in the scheme for the structure, no
 * standard set for the item, no usable standard version on the date, or the item not in it.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import kd.swc.hsbp.common.entity.SWCI18NParam;

public enum StdTabNotFoundType {
    NOSTDSCM_INBSED(new SWCI18NParam("生效日期下没有可用的薪酬体系。", "StdTabNotFoundType_0", "swc-hcdm-common")),
    BSED_NOTMATCHWITH_SCMVID(new SWCI18NParam("生效日期与薪酬体系版本不匹配。", "StdTabNotFoundType_1", "swc-hcdm-common")),
    ITEM_NOTEXIST_INSCM(new SWCI18NParam("生效日期下薪酬体系中不存在当前薪酬结构的定调薪项目。", "StdTabNotFoundType_2", "swc-hcdm-common")),
    ITEM_NOTSETSTD_INSCM(new SWCI18NParam("薪酬体系中当前定调薪项目未设置薪酬标准表。", "StdTabNotFoundType_3", "swc-hcdm-common")),
    STD_UNUSEABLE(new SWCI18NParam("生效日期下没有可用的薪酬标准表。", "StdTabNotFoundType_4", "swc-hcdm-common")),
    ITEM_NOTEXIST_INSTD(new SWCI18NParam("生效日期下薪酬标准表中不存在当前定调薪项目。", "StdTabNotFoundType_5", "swc-hcdm-common"));

    private final SWCI18NParam localeName;

    StdTabNotFoundType(SWCI18NParam localeName) {
        this.localeName = localeName;
    }

    public SWCI18NParam getLocaleName() {
        return localeName;
    }
}
