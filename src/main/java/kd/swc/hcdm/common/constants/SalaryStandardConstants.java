/*
 * Identities of the special items and special ranks every salary standard has. Ordinary items and
 * ranks take their identities from the standard's data; these fixed ones name the totals and the
 * broadband figures.
 */
package kd.swc.hcdm.common.constants;

public final class SalaryStandardConstants {
    /** 固定部分合计 */
    public static final long S_ITEM_FIXEDSALARYTOTAL = 1001L;
    /** 未固定部分合计 */
    public static final long S_ITEM_UNFIXEDSALARYTOTAL = 1002L;
    /** 合计 */
    public static final long S_ITEM_TOTAL = 1003L;

    /** 中点值 */
    public static final long S_RANK_MEDIANVALUE = 2001L;
    /** 档差 */
    public static final long S_RANK_GEARDIFFERENCE = 2002L;
    /** 宽带宽度（%） */
    public static final long S_RANK_WIDTH = 2003L;
    /** 增幅系数（%） */
    public static final long S_RANK_INCREASINGCOEFFICIENT = 2004L;
    /** 交叉（%） */
    public static final long S_RANK_OVERLAP = 2005L;
    /** 等位率（%） */
    public static final long S_RANK_ISOMETRIC = 2006L;

    private SalaryStandardConstants() {
    }
}
