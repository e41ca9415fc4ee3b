/*
 * A request for the cells of a standard item around a grade: the grades before and after it (-1 =
 * all), the item or, without one, a special (variable/predict) item, and the kind of ranks wanted
 * ("STANDARD" when empty, "SPECIAL" or "ALL").
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

public class StdTableDataQueryParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private String unionId;
    private Long stdTabId;
    private Long itemId;
    private Long varPredictItemId;
    private Long gradeId;
    private int gradePreOffset;
    private int gradeNextOffset;
    private String needRankType;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdTabId() {
        return stdTabId;
    }

    public void setStdTabId(Long stdTabId) {
        this.stdTabId = stdTabId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getVarPredictItemId() {
        return varPredictItemId;
    }

    public void setVarPredictItemId(Long varPredictItemId) {
        this.varPredictItemId = varPredictItemId;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public int getGradePreOffset() {
        return gradePreOffset;
    }

    public void setGradePreOffset(int gradePreOffset) {
        this.gradePreOffset = gradePreOffset;
    }

    public int getGradeNextOffset() {
        return gradeNextOffset;
    }

    public void setGradeNextOffset(int gradeNextOffset) {
        this.gradeNextOffset = gradeNextOffset;
    }

    public String getNeedRankType() {
        return needRankType;
    }

    public void setNeedRankType(String needRankType) {
        this.needRankType = needRankType;
    }
}
