/*
 * Lists the operations that can trigger salary-standard matching, each carrying a localized
 * display name that callers read through getNameParam.
 */
package kd.swc.hcdm.business.adjapprbill.matchbsed;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * @Description 触发匹配的操作
 */
public enum MatchOperate {

    CHANGEBSED(new SWCI18NParam("设置生效日期触发匹配", "MatchOperate_0", "swc-hcdm-business")),
    CHANGEITEM(new SWCI18NParam("设置定调薪项目触发匹配", "MatchOperate_1", "swc-hcdm-business")),
    CHANGESTDSCM(new SWCI18NParam("设置薪酬体系触发匹配", "MatchOperate_2", "swc-hcdm-business")),
    IMPORT(new SWCI18NParam("导入数据", "MatchOperate_3", "swc-hcdm-business")),
    /**
     * 定调薪数据接口
     */
    API(new SWCI18NParam("定调薪数据接口", "MatchOperate_4", "swc-hcdm-business")),
    ;

    /**
     * Set once by the constructor. ShowMatchTipHelper appends the field-clearing wording only for
     * the three CHANGE constants.
     */
    private SWCI18NParam nameParam;

    MatchOperate(SWCI18NParam nameParam) {
        this.nameParam = nameParam;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }
}
