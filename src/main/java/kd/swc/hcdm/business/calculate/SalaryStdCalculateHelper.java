/*
 * Figures shared by the standard calculations. HALF is the divisor that halves a spread: the
 * midpoint of a band lies (ranks - 1) × gear / HALF above its lowest rank.
 */
package kd.swc.hcdm.business.calculate;

import java.math.BigDecimal;

public class SalaryStdCalculateHelper {
    public static final BigDecimal HUNDRED = new BigDecimal("100");
    public static final BigDecimal HALF = new BigDecimal("2");
    public static final BigDecimal ONE_PERCENT = new BigDecimal("0.01");
}
