/*
 * The comments written on the header cells of the adjustment bill import template, keyed by the
 * grid field ("dy_" + field). Grade and rank have one text for decisions ("_dec") and one for
 * adjustments ("_adj").
 */
package kd.swc.hcdm.business.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 调薪明细引入模板字段注释
 */
public enum AdjImportAnnotationType {

    FREQUENCY("dy_frequency", new SWCI18NParam("填写薪酬频度的编码或名称。", "AdjImportAnnotationType_0",
            "swc-hcdm-business")),
    GRADE("dy_grade", new SWCI18NParam("填写薪酬标准表中薪等的名称。", "AdjImportAnnotationType_1",
            "swc-hcdm-business")),
    GRADE_DEC("dy_grade_dec", new SWCI18NParam("定薪：计算方式为按薪等薪档时必填，填写薪酬标准表中薪等的名称。",
            "AdjImportAnnotationType_2", "swc-hcdm-business")),
    GRADE_ADJ("dy_grade_adj", new SWCI18NParam("调薪：计算方式为按薪等薪档时必填，填写调整后薪等的名称。",
            "AdjImportAnnotationType_3", "swc-hcdm-business")),
    RANK("dy_rank", new SWCI18NParam("填写薪酬标准表中薪档的名称。", "AdjImportAnnotationType_4",
            "swc-hcdm-business")),
    RANK_DEC("dy_rank_dec", new SWCI18NParam("定薪：计算方式为按薪等薪档时必填，填写薪酬标准表中薪档的名称。",
            "AdjImportAnnotationType_5", "swc-hcdm-business")),
    RANK_ADJ("dy_rank_adj", new SWCI18NParam("调薪：计算方式为按薪等薪档时必填，填写调整后薪档的名称。",
            "AdjImportAnnotationType_6", "swc-hcdm-business")),
    CALCTYPE("dy_calctype", new SWCI18NParam("填写计算方式：按薪等薪档、按比例或按金额。", "AdjImportAnnotationType_7",
            "swc-hcdm-business")),
    ACTUALRANGE("dy_actualrange", new SWCI18NParam("计算方式为按比例时必填，填写调整比例（%）。",
            "AdjImportAnnotationType_8", "swc-hcdm-business")),
    ACTUALAMOUNT("dy_actualamount", new SWCI18NParam("计算方式为按金额时必填，填写调整金额。",
            "AdjImportAnnotationType_9", "swc-hcdm-business")),
    AMOUNT("dy_amount", new SWCI18NParam("调整后金额，按计算方式计算时可不填。", "AdjImportAnnotationType_10",
            "swc-hcdm-business")),
    CURRENCY("dy_currency", new SWCI18NParam("填写币种的编码或名称。", "AdjImportAnnotationType_11",
            "swc-hcdm-business"));

    private final String code;

    private final SWCI18NParam displayName;

    AdjImportAnnotationType(String code, SWCI18NParam displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * The comment of the field key, or the empty string for a key without one.
     */
    public static String getDisplayNameByCode(String code) {
        for (AdjImportAnnotationType value : values()) {
            if (value.code.equals(code)) {
                return value.displayName.loadKDString();
            }
        }
        return "";
    }
}
