/*
 * One salary item row to add for an adjustment file: the file (boid and version), the salary
 * standard scheme version, the salary structure and standard item of the scheme entry, and the
 * scheme entry's matching settings (grade/rank matching, match strategy, excess control).
 */
package kd.swc.hcdm.common.entity.adjapprbill;

import java.io.Serializable;

/**
 * 添加档案返回数据
 */
public class AddFileReturnData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 定调薪档案boid
     */
    private Long adjFileId;

    /**
     * 定调薪档案版本id
     */
    private Long adjFileVId;

    /**
     * 薪酬体系版本id
     */
    private Long stdScmVersionId;

    /**
     * 薪酬结构id
     */
    private Long salayStructureId;

    /**
     * 定调薪项目id
     */
    private Long standardItemId;

    /**
     * 是否匹配薪等薪档
     */
    private String isMatchGradeRank;

    /**
     * 匹配策略
     */
    private String matchStrategy;

    /**
     * 超标控制
     */
    private String excessControl;

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getAdjFileVId() {
        return adjFileVId;
    }

    public void setAdjFileVId(Long adjFileVId) {
        this.adjFileVId = adjFileVId;
    }

    public Long getStdScmVersionId() {
        return stdScmVersionId;
    }

    public void setStdScmVersionId(Long stdScmVersionId) {
        this.stdScmVersionId = stdScmVersionId;
    }

    public Long getSalayStructureId() {
        return salayStructureId;
    }

    public void setSalayStructureId(Long salayStructureId) {
        this.salayStructureId = salayStructureId;
    }

    public Long getStandardItemId() {
        return standardItemId;
    }

    public void setStandardItemId(Long standardItemId) {
        this.standardItemId = standardItemId;
    }

    public String getisMatchGradeRank() {
        return isMatchGradeRank;
    }

    public void setisMatchGradeRank(String isMatchGradeRank) {
        this.isMatchGradeRank = isMatchGradeRank;
    }

    public String getMatchStrategy() {
        return matchStrategy;
    }

    public void setMatchStrategy(String matchStrategy) {
        this.matchStrategy = matchStrategy;
    }

    public String getExcessControl() {
        return excessControl;
    }

    public void setExcessControl(String excessControl) {
        this.excessControl = excessControl;
    }
}
