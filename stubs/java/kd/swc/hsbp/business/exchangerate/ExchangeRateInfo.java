/*
 * Stand-in for the payroll base's exchange rate of one currency pair: the rate and its quote type
 * (true: indirect quote, the amount is divided by the rate; false: direct, it is multiplied).
 */
package kd.swc.hsbp.business.exchangerate;

import java.math.BigDecimal;

public class ExchangeRateInfo {
    private BigDecimal exchangeRate;
    private Boolean quoteType;

    public ExchangeRateInfo() {
    }

    public ExchangeRateInfo(BigDecimal exchangeRate, Boolean quoteType) {
        this.exchangeRate = exchangeRate;
        this.quoteType = quoteType;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public Boolean getQuoteType() {
        return quoteType;
    }

    public void setQuoteType(Boolean quoteType) {
        this.quoteType = quoteType;
    }
}
