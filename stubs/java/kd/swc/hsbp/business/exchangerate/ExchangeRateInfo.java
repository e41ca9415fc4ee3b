/*
 * Stand-in for the payroll base's exchange rate of a currency pair: the rate and its quote type
 * (true: the amount is divided by the rate, false: multiplied).
 */
package kd.swc.hsbp.business.exchangerate;

import java.io.Serializable;
import java.math.BigDecimal;

public class ExchangeRateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final BigDecimal exchangeRate;
    private final Boolean quoteType;

    public ExchangeRateInfo(BigDecimal exchangeRate, Boolean quoteType) {
        this.exchangeRate = exchangeRate;
        this.quoteType = quoteType;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public Boolean getQuoteType() {
        return quoteType;
    }
}
