/*
 * The amount of one grade and rank of a standard item, the grade's interval and the standard's
 * currency and unit.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A plain mutable holder: every field starts null and each setter stores its argument as given, so
 * a reader must allow for any field being unset.
 */
public class StdAmountQueryResult implements Serializable {
    /**
     * Fixed at 1 so serialized copies stay readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private Long currency;
    private String unit;
    /**
     * Nothing here checks that intervalMin is at most intervalMax, or that amount lies between
     * them.
     */
    private BigDecimal intervalMin;
    private BigDecimal intervalMax;
    private BigDecimal amount;

    public Long getCurrency() {
        return currency;
    }

    public void setCurrency(Long currency) {
        this.currency = currency;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
