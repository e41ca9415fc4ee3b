/*
 * One cell of a salary standard: the item, grade and rank it belongs to and its values (salary
 * count, minimum, middle, maximum). Two cells are equal when they name the same item, grade and
 * rank, so a list holds each cell once after distinct().
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Cells are stored flat and placed in the grid by their identities. Because equality uses only the
 * position, a HashSet or distinct() keeps the first cell it meets for each item, grade and rank.
 */
public class SalaryStdDataEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Not part of equals or hashCode, so two cells with different ids at the same position count
     * as equal.
     */
    private Long id;
    private Long itemIdentity;
    private Long gradeIdentity;
    private Long rankIdentity;
    /**
     * In buildStdDataStrs, salaryCount, min, middle and max become "s", "n", "d" and "m" only when
     * they are not null. A cell whose four values are all null gets no entry.
     */
    private BigDecimal salaryCount;
    private BigDecimal min;
    private BigDecimal middle;
    private BigDecimal max;
    /**
     * Not taken by the constructor and not part of equality; cloneBy copies it separately.
     */
    private Long salaryStandardId;

    public SalaryStdDataEntity() {
    }

    public SalaryStdDataEntity(Long id, Long itemIdentity, Long gradeIdentity, Long rankIdentity,
                               BigDecimal salaryCount, BigDecimal min, BigDecimal middle, BigDecimal max) {
        this.id = id;
        this.itemIdentity = itemIdentity;
        this.gradeIdentity = gradeIdentity;
        this.rankIdentity = rankIdentity;
        this.salaryCount = salaryCount;
        this.min = min;
        this.middle = middle;
        this.max = max;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getItemIdentity() {
        return itemIdentity;
    }

    public void setItemIdentity(Long itemIdentity) {
        this.itemIdentity = itemIdentity;
    }

    public Long getGradeIdentity() {
        return gradeIdentity;
    }

    public void setGradeIdentity(Long gradeIdentity) {
        this.gradeIdentity = gradeIdentity;
    }

    public Long getRankIdentity() {
        return rankIdentity;
    }

    public void setRankIdentity(Long rankIdentity) {
        this.rankIdentity = rankIdentity;
    }

    public BigDecimal getSalaryCount() {
        return salaryCount;
    }

    public void setSalaryCount(BigDecimal salaryCount) {
        this.salaryCount = salaryCount;
    }

    public BigDecimal getMin() {
        return min;
    }

    public void setMin(BigDecimal min) {
        this.min = min;
    }

    public BigDecimal getMiddle() {
        return middle;
    }

    public void setMiddle(BigDecimal middle) {
        this.middle = middle;
    }

    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }

    @Override
    public boolean equals(Object o) {
        // A reference to itself is equal even when every identity is null.
        if (this == o) {
            return true;
        }
        if (!(o instanceof SalaryStdDataEntity)) {
            return false;
        }
        SalaryStdDataEntity other = (SalaryStdDataEntity) o;
        // Objects.equals treats two null identities as a match. For example, two cells with item
        // 5, grade 7 and rank 9 are equal even if their min values are 1000 and 2000.
        return Objects.equals(itemIdentity, other.itemIdentity) && Objects.equals(gradeIdentity, other.gradeIdentity)
                && Objects.equals(rankIdentity, other.rankIdentity);
    }

    @Override
    public int hashCode() {
        // Built from the same three identities as equals, so equal cells always hash alike.
        return Objects.hash(itemIdentity, gradeIdentity, rankIdentity);
    }

    public Long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(Long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    /** A copy of this cell with the same ids and values. */
    public SalaryStdDataEntity cloneBy() {
        // The constructor has no salaryStandardId parameter, so it is set on the copy next. The
        // BigDecimal values are shared with the original rather than re-created.
        SalaryStdDataEntity copy = new SalaryStdDataEntity(id, itemIdentity, gradeIdentity, rankIdentity, salaryCount, min,
                middle, max);
        copy.setSalaryStandardId(salaryStandardId);
        return copy;
    }
}
