/*
 * A request to place an amount in the grades of a standard item, optionally in another currency.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * A mutable holder with no checks: fields start null and the setters store what they receive.
 */
public class StdRangeQueryParam implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * unionKey is free text; nothing here derives it from stdTabId or itemId.
     */
    private String unionKey;
    private Long stdTabId;
    private Long itemId;
    /**
     * Kept as a BigDecimal exactly as the caller gave it, scale included; no rounding happens
     * here.
     */
    private BigDecimal amount;
    /**
     * Starts null; the ExchangeRateInfo passed to the setter is kept by reference, not copied.
     */
    private ExchangeRateInfo rateInfo;

    public String getUnionKey() {
        return unionKey;
    }

    public void setUnionKey(String unionKey) {
        this.unionKey = unionKey;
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

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public ExchangeRateInfo getRateInfo() {
        return rateInfo;
    }

    public void setRateInfo(ExchangeRateInfo rateInfo) {
        this.rateInfo = rateInfo;
    }
}
