/*
 * Where an amount lies in a standard item: the item's bounds, the grade containing it with its
 * interval, and the rank and amount of an exact hit.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A mutable holder filled field by field; every field starts null and nothing here ties the fields
 * together, so a reader must check each one it needs.
 */
public class StdRangeQueryResult implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * itemMin and itemMax bound the whole item, while intervalMin and intervalMax bound only the
     * grade in gradeId; no check keeps the interval inside the item bounds.
     */
    private BigDecimal itemMin;
    private BigDecimal itemMax;
    private Long gradeId;
    private BigDecimal intervalMin;
    private BigDecimal intervalMax;
    /**
     * The setters let rankId and amount be set independently, so one may be present without the
     * other.
     */
    private Long rankId;
    private BigDecimal amount;

    public BigDecimal getItemMin() {
        return itemMin;
    }

    public void setItemMin(BigDecimal itemMin) {
        this.itemMin = itemMin;
    }

    public BigDecimal getItemMax() {
        return itemMax;
    }

    public void setItemMax(BigDecimal itemMax) {
        this.itemMax = itemMax;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public BigDecimal getIntervalMin() {
        return intervalMin;
    }

    public void setIntervalMin(BigDecimal intervalMin) {
        this.intervalMin = intervalMin;
    }

    public BigDecimal getIntervalMax() {
        return intervalMax;
    }

    public void setIntervalMax(BigDecimal intervalMax) {
        this.intervalMax = intervalMax;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
