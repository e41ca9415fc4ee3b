/*
 * Figures shared by the standard calculations, and the calculations of amounts from salary
 * counts, of salary ratio and permeability, of increases and of rate changes. HALF is the divisor that halves a spread: the
 * midpoint of a band lies (ranks - 1) × gear / HALF above its lowest rank.
 */
package kd.swc.hcdm.business.calculate;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SalaryStdCalculateHelper {
    public static final BigDecimal HUNDRED = new BigDecimal("100");
    public static final BigDecimal HALF = new BigDecimal("2");
    public static final BigDecimal ONE_PERCENT = new BigDecimal("0.01");

    /** Rates are kept to 10 decimals; two rates differ when they differ within those. */
    private static final BigDecimal RATE_TOLERANCE = new BigDecimal("0.0000000001");

    /** The amount of a salary count: count x amount of one count, to scale decimals (half up). */
    public static BigDecimal doCalcValueBySalaryCount(BigDecimal salaryCount, BigDecimal salaryCountAmount, int scale) {
        return salaryCount.multiply(salaryCountAmount).setScale(scale, RoundingMode.HALF_UP);
    }

    /** The salary count of an amount: amount / amount of one count, to 2 decimals (half up). */
    public static BigDecimal doCalcSalaryCountByAmount(BigDecimal amount, BigDecimal salaryCountAmount) {
        return amount.divide(salaryCountAmount, 2, RoundingMode.HALF_UP);
    }

    /**
     * 薪酬竞争力: amount / (middle x coefficient) x 100, to 2 decimals; no coefficient counts as 1.
     * Null when the amount or middle is missing or the divisor is 0.
     */
    public static BigDecimal calcSalaryRatioNew(BigDecimal amount, BigDecimal middle, BigDecimal coefficient) {
        if (amount == null || middle == null) {
            return null;
        }
        BigDecimal divisor = middle.multiply(coefficient == null ? BigDecimal.ONE : coefficient);
        if (divisor.signum() == 0) {
            return null;
        }
        return amount.multiply(HUNDRED).divide(divisor, 2, RoundingMode.HALF_UP);
    }

    /**
     * 薪酬渗透率: (amount - min x coefficient) / ((max - min) x coefficient) x 100, to 2 decimals; no
     * coefficient counts as 1. Null when a value is missing or max equals min.
     */
    public static BigDecimal calcSalaryPermeability(BigDecimal amount, BigDecimal min, BigDecimal max, BigDecimal coefficient) {
        if (amount == null || min == null || max == null) {
            return null;
        }
        BigDecimal factor = coefficient == null ? BigDecimal.ONE : coefficient;
        BigDecimal divisor = max.subtract(min).multiply(factor);
        if (divisor.signum() == 0) {
            return null;
        }
        return amount.subtract(min.multiply(factor)).multiply(HUNDRED).divide(divisor, 2, RoundingMode.HALF_UP);
    }

    /** The amount after an increase of range percent: base x (100 + range) / 100; null when either is missing. */
    public static BigDecimal calcAmountWithRange(BigDecimal base, BigDecimal range) {
        if (base == null || range == null) {
            return null;
        }
        return base.multiply(HUNDRED.add(range)).divide(HUNDRED);
    }

    /** The increase from base to amount in percent, to 2 decimals; null when either is missing or base is 0. */
    public static BigDecimal calcRangeWithAmount(BigDecimal base, BigDecimal amount) {
        if (base == null || amount == null || base.signum() == 0) {
            return null;
        }
        return amount.subtract(base).multiply(HUNDRED).divide(base, 2, RoundingMode.HALF_UP);
    }

    /** Whether two rates differ beyond the 10 decimals rates are kept to; a missing rate differs from a present one. */
    public static boolean checkDifferOverCertainValue(BigDecimal value, BigDecimal other) {
        if (value == null || other == null) {
            return value != other;
        }
        return value.subtract(other).abs().compareTo(RATE_TOLERANCE) > 0;
    }
}
