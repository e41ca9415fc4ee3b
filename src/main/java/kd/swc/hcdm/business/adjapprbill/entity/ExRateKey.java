/*
 * The key of one exchange rate a bill looks up: from currency, to currency, rate date (epoch
 * milliseconds) and exchange rate table. Equal keys share one cached rate in BillExRateManager.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * 汇率查询键
 */
public class ExRateKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 原币
     */
    private final long fromCurrency;

    /**
     * 目标币
     */
    private final long toCurrency;

    /**
     * 汇率日期（毫秒）
     */
    private final long rateDate;

    /**
     * 汇率表
     */
    private final long exctableId;

    public ExRateKey(long fromCurrency, long toCurrency, long rateDate, long exctableId) {
        this.fromCurrency = fromCurrency;
        this.toCurrency = toCurrency;
        this.rateDate = rateDate;
        this.exctableId = exctableId;
    }

    public long getFromCurrency() {
        return fromCurrency;
    }

    public long getToCurrency() {
        return toCurrency;
    }

    public long getRateDate() {
        return rateDate;
    }

    public long getExctableId() {
        return exctableId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExRateKey that = (ExRateKey) o;
        return fromCurrency == that.fromCurrency && toCurrency == that.toCurrency && rateDate == that.rateDate
                && exctableId == that.exctableId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fromCurrency, toCurrency, rateDate, exctableId);
    }
}
