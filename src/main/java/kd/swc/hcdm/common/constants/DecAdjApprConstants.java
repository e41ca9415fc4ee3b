/*
 * Field names of the adjustment person's detail rows (hcdm_adjapprperson.entryentity) that the
 * calculation writes and the grid shows as "dy_" + name. The middle value of the standard range is
 * stored as "stdmiddlevalue", the name CalculateUtils reads it back under.
 */
package kd.swc.hcdm.common.constants;

/**
 * 定调薪审批单常量
 */
public final class DecAdjApprConstants {

    /**
     * 薪酬标准金额
     */
    public static final String KEY_STDAMOUNT = "stdamount";

    /**
     * 薪酬标准金额Min
     */
    public static final String KEY_INTERVALMIN = "intervalmin";

    /**
     * 薪酬标准金额Max
     */
    public static final String KEY_INTERVALMAX = "intervalmax";

    /**
     * 薪酬标准中位值金额
     */
    public static final String KEY_INTERVALMIDDLE = "stdmiddlevalue";

    /**
     * 汇率值
     */
    public static final String KEY_EXRATEVALUE = "exratevalue";

    /**
     * 换算方式
     */
    public static final String KEY_QUOTETYPE = "quotetype";

    /**
     * 金额逻辑值
     */
    public static final String KEY_AMOUNTLOGIC = "amountlogic";

    /**
     * 调薪原因
     */
    public static final String KEY_REASON = "reason";

    /**
     * 备注
     */
    public static final String KEY_REMARK = "remark";

    private DecAdjApprConstants() {
    }
}
