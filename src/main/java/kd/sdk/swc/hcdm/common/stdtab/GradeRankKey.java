/*
 * One cell position of a standard: a grade and a rank.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * Names one cell by its grade and rank objects. Neither equals nor hashCode is overridden, so two
 * keys holding the same grade and rank are still different keys in a map or set.
 */
public class GradeRankKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private SalaryGradeEntity gradeEntity;
    private SalaryRankEntity rankEntity;

    public GradeRankKey() {
    }

    /**
     * Stores both references as given; either may be null.
     */
    public GradeRankKey(SalaryGradeEntity gradeEntity, SalaryRankEntity rankEntity) {
        this.gradeEntity = gradeEntity;
        this.rankEntity = rankEntity;
    }

    public SalaryGradeEntity getGradeEntity() {
        return gradeEntity;
    }

    public void setGradeEntity(SalaryGradeEntity gradeEntity) {
        this.gradeEntity = gradeEntity;
    }

    public SalaryRankEntity getRankEntity() {
        return rankEntity;
    }

    public void setRankEntity(SalaryRankEntity rankEntity) {
        this.rankEntity = rankEntity;
    }
}
