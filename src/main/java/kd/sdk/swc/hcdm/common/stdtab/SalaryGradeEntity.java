/* A grade of a salary standard: its identity within the standard and its place (index) in the grade order. */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * Without a sequence map, buildStdDataStrs maps each grade's identity to its gradeIndex, so
 * gradeIndex becomes the grade part of a cell key. For example, index 2 and rank sequence 3 give
 * "2&3".
 */
public class SalaryGradeEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    /**
     * The value that SalaryStdDataEntity.gradeIdentity refers to when a cell is placed in this
     * grade.
     */
    private Long gradeIdentity;
    /**
     * A primitive int, so the no-argument constructor leaves it 0 rather than null.
     */
    private int gradeIndex;
    private String gradeName;

    public SalaryGradeEntity() {
    }

    /**
     * Does not set gradeName, which stays null until setGradeName is called.
     */
    public SalaryGradeEntity(Long id, Long gradeIdentity, int gradeIndex) {
        this.id = id;
        this.gradeIdentity = gradeIdentity;
        this.gradeIndex = gradeIndex;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGradeIdentity() {
        return gradeIdentity;
    }

    public void setGradeIdentity(Long gradeIdentity) {
        this.gradeIdentity = gradeIdentity;
    }

    public int getGradeIndex() {
        return gradeIndex;
    }

    public void setGradeIndex(int gradeIndex) {
        this.gradeIndex = gradeIndex;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
