/*
 * Checks CalculateUtils, which keeps a detail row's presalary, amount, actualamount and
 * actualrange in step according to calctype. When precurrency differs from currency, presalary is
 * converted through a shared BillExRateManager. Rows are built from the flat detail structure with
 * field/value pairs. Each test hands a row to one calculation method and compares the written
 * BigDecimals by value. The last two tests turn to the standard table: match results decide
 * whether grade, rank and the ratios survive, and setAdjCalcFieldAfter and setCalcFieldAfter fill
 * in the interval bounds, the middle value and the two percentages from the grade's range.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.business.adjapprbill.flatstructure.DetailFlatStructureService;
import kd.swc.hcdm.common.enums.CalcSceneType;

/** A7: presalary, amount, actualamount and actualrange kept consistent, presalary in the adjustment currency. */
class CalculateUtilsTest {

    /**
     * Rates are found on this date, while the 2022 date used in the currency test finds none.
     */
    static final Date RATE_DATE = d("2024-06-01");

    static Date d(String date) {
        // Parses a yyyy-MM-dd string at local midnight and returns it as a plain java.util.Date.
        return new Date(java.sql.Date.valueOf(date).getTime());
    }

    @BeforeEach
    void reset() throws Exception {
        Store.reset();
        Host.load("adjapprbill/calc.json");
    }

    /** A flat detail row (person head and entry fields), as the bill's grid and import hand them over. */
    static DynamicObject row(Object... pairs) {
        DynamicObject row = (DynamicObject) new DetailFlatStructureService().getFlatStructureType().createInstance();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            // A string that starts with a digit and contains a dot becomes a BigDecimal. So
            // "100.0" is stored as a number, while codes such as calctype "3" or matchstrategy "1"
            // stay strings; that is why every numeric input is written with ".0". Long values pass
            // through unchanged.
            row.set((String) pairs[i], value instanceof String && Character.isDigit(((String) value).charAt(0))
                    && ((String) value).contains(".") ? new BigDecimal((String) value) : value);
        }
        return row;
    }

    static void eq(String expected, BigDecimal actual) {
        // compareTo ignores scale, so an expected "70" matches a computed 70.00. The failure
        // message is built only when the assertion fails.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), () -> "expected " + expected + " but was " + actual);
    }

    @Test
    void calAdjAmountDerivesTheOtherFiguresFromTheRowsInput() {
        BillExRateManager rates = new BillExRateManager();
        // amount given: presalary 100 USD is 700 CNY at the rate in force on the rate date (7, direct)
        DynamicObject byAmount = row("calctype", "3", "presalary", "100.0", "precurrency", 2L, "currency", 1L,
                "amount", "770.0", "suggestminamount", "735.0", "suggestmaxamount", "770.0");
        // Worked example: 100 USD at the direct rate 7 is 700 CNY. An amount of 770 gives
        // actualamount 770 − 700 = 70 and actualrange 70 / 700 = 10 %. The suggested bounds 735
        // and 770 give ranges of 5 and 10.
        CalculateUtils.calAdjAmount(1L, 9L, RATE_DATE, byAmount, rates);
        eq("70", byAmount.getBigDecimal("actualamount"));
        eq("10", byAmount.getBigDecimal("actualrange"));
        eq("7", byAmount.getBigDecimal("exratevalue"));
        // quotetype false marks the direct quote, under which presalary is multiplied by the rate.
        assertFalse(byAmount.getBoolean("quotetype"));
        eq("5", byAmount.getBigDecimal("suggestminrange"));
        eq("10", byAmount.getBigDecimal("suggestmaxrange"));

        // ratio given, one currency: no rate is looked up
        DynamicObject byRatio = row("calctype", "2", "presalary", "1000.0", "currency", 1L, "actualrange", "5.0",
                "suggestminrange", "3.0", "suggestmaxrange", "8.0");
        // Worked example: 1000 × 5 % = 50 adjustment and amount 1050. The suggested ranges 3 and 8
        // give 1030 and 1080.
        CalculateUtils.calAdjAmount(1L, 9L, RATE_DATE, byRatio, rates);
        eq("50", byRatio.getBigDecimal("actualamount"));
        eq("1050", byRatio.getBigDecimal("amount"));
        eq("1030", byRatio.getBigDecimal("suggestminamount"));
        eq("1080", byRatio.getBigDecimal("suggestmaxamount"));
        assertNull(byRatio.getBigDecimal("exratevalue"));

        // adjustment amount given; the row has no currency, so the bill's currency counts
        DynamicObject byActualAmount = row("calctype", "3", "presalary", "8000.0", "actualamount", "400.0");
        // 400 on a presalary of 8000 is a 5 % range and an amount of 8400.
        CalculateUtils.calAdjAmount(1L, 9L, RATE_DATE, byActualAmount, rates);
        eq("5", byActualAmount.getBigDecimal("actualrange"));
        eq("8400", byActualAmount.getBigDecimal("amount"));

        // grade/rank rows are left to the standard amounts
        DynamicObject gradeRank = row("calctype", "1", "presalary", "8000.0", "actualamount", "400.0");
        CalculateUtils.calAdjAmount(1L, 9L, RATE_DATE, gradeRank, rates);
        assertNull(gradeRank.getBigDecimal("amount"));
    }

    @Test
    void missingOrZeroPresalaryAndPageCalc() {
        BillExRateManager rates = new BillExRateManager();
        // no presalary: the whole amount is the adjustment, the stored ratio stays
        DynamicObject noPre = row("calctype", "3", "amount", "500.0", "actualrange", "4.0", "suggestminamount", "450.0");
        // Without presalary, suggestminrange stays empty because there is no base to divide 450
        // by.
        CalculateUtils.calcWithAmount(1L, 9L, RATE_DATE, noPre, rates, CalcSceneType.EXCEL_IMPORT_ADD);
        eq("500", noPre.getBigDecimal("actualamount"));
        eq("4", noPre.getBigDecimal("actualrange"));
        assertNull(noPre.getBigDecimal("suggestminrange"));
        // positive presalary, amount cleared: the ratio is cleared
        DynamicObject cleared = row("calctype", "2", "presalary", "100.0", "actualrange", "4.0");
        // The adjustment amount is emptied along with the ratio.
        CalculateUtils.calcWithAmount(1L, 9L, RATE_DATE, cleared, rates, CalcSceneType.PAGE_CALC);
        assertNull(cleared.getBigDecimal("actualrange"));
        assertNull(cleared.getBigDecimal("actualamount"));

        // zero presalary by ratio: nothing to add; a cleared ratio clears amount and adjustment
        DynamicObject zero = row("calctype", "2", "presalary", "0.0", "actualrange", "5.0", "suggestminrange", "3.0");
        // 0 × 5 % adds nothing, so amount is 0. With no base, the 3 % suggested range yields no
        // suggested minimum amount.
        CalculateUtils.calcWithActualRange(1L, 9L, RATE_DATE, zero, rates, CalcSceneType.PAGE_CALC);
        eq("0", zero.getBigDecimal("amount"));
        assertNull(zero.getBigDecimal("suggestminamount"));
        DynamicObject noRange = row("calctype", "2", "presalary", "10.0", "amount", "11.0", "actualamount", "1.0");
        // With actualrange empty, the previous amount 11 and adjustment 1 are both cleared.
        CalculateUtils.calcWithActualRange(1L, 9L, RATE_DATE, noRange, rates, CalcSceneType.PAGE_CALC);
        assertNull(noRange.getBigDecimal("amount"));
        assertNull(noRange.getBigDecimal("actualamount"));
        // a ratio call on an amount row writes nothing
        DynamicObject other = row("calctype", "3", "presalary", "10.0", "actualrange", "5.0");
        CalculateUtils.calcWithActualRange(1L, 9L, RATE_DATE, other, rates, CalcSceneType.PAGE_CALC);
        assertNull(other.getBigDecimal("amount"));

        // no presalary by adjustment amount: the adjustment is the new salary; positive presalary without it clears amount
        DynamicObject noBase = row("calctype", "3", "actualamount", "300.0", "actualrange", "2.0");
        // With no presalary, the 300 adjustment becomes the amount, and the stored range 2 is kept
        // rather than recomputed.
        CalculateUtils.calcWithActualAmount(1L, 9L, RATE_DATE, noBase, rates, CalcSceneType.PAGE_CALC);
        eq("300", noBase.getBigDecimal("amount"));
        eq("2", noBase.getBigDecimal("actualrange"));
        DynamicObject noAdj = row("calctype", "3", "presalary", "10.0", "amount", "11.0");
        CalculateUtils.calcWithActualAmount(1L, 9L, RATE_DATE, noAdj, rates, CalcSceneType.PAGE_CALC);
        assertNull(noAdj.getBigDecimal("amount"));
    }

    @Test
    void currencyChangeReappliesTheStoredInputWithTheNewRate() {
        BillExRateManager rates = new BillExRateManager();
        // presalary 800 CNY into USD: indirect quote 8 divides, to 2 decimals
        DynamicObject ratio = row("calctype", "2", "presalary", "800.0", "precurrency", 1L, "currency", 2L,
                "actualrange", "10.0", "amount", "1.0", "suggestmaxrange", "20.0");
        // Worked example: 800 CNY divided by the indirect rate 8 is 100 USD. The stored 10 % gives
        // actualamount 10 and amount 110, replacing the old amount 1, and the 20 % suggested
        // maximum gives 120.
        CalculateUtils.calcWithCurExchange(1L, 9L, RATE_DATE, ratio, rates);
        eq("8", ratio.getBigDecimal("exratevalue"));
        assertTrue(ratio.getBoolean("quotetype"));
        eq("10", ratio.getBigDecimal("actualamount"));
        eq("110", ratio.getBigDecimal("amount"));
        eq("120", ratio.getBigDecimal("suggestmaxamount"));
        // grade/rank rows keep their adjustment amount and get the ratio again
        DynamicObject gradeRank = row("calctype", "1", "presalary", "800.0", "precurrency", 1L, "currency", 2L,
                "actualamount", "25.0", "suggestminamount", "105.0");
        // Presalary converts to 100 USD. The kept 25 is therefore 25 % and the amount 125, and the
        // suggested minimum 105 becomes a range of 5.
        CalculateUtils.calcWithCurExchange(1L, 9L, RATE_DATE, gradeRank, rates);
        eq("25", gradeRank.getBigDecimal("actualrange"));
        eq("125", gradeRank.getBigDecimal("amount"));
        eq("5", gradeRank.getBigDecimal("suggestminrange"));
        // zero presalary: the adjustment amount is the new salary
        DynamicObject zero = row("calctype", "3", "presalary", "0.0", "actualamount", "60.0");
        CalculateUtils.calcWithCurExchange(1L, 9L, RATE_DATE, zero, rates);
        eq("60", zero.getBigDecimal("amount"));
        // no rate on the date: presalary stays unconverted
        DynamicObject early = row("calctype", "2", "presalary", "800.0", "precurrency", 1L, "currency", 2L, "actualrange", "10.0");
        // 800 plus 10 % gives 880.
        CalculateUtils.calcWithCurExchange(1L, 9L, d("2022-06-01"), early, rates);
        eq("880", early.getBigDecimal("amount"));
    }

    @Test
    void matchStrategyClearsGradeRankAndRatios() {
        // The adjfilevent ids 10, 11 and 12 key the match results below, each under standard item
        // 31.
        DynamicObject notMatched = row("adjfilevent", 10L, "standarditem", 31L, "grade", 5L, "rank", 6L, "salarypercent", "90.0");
        DynamicObject noStrategy = row("adjfilevent", 11L, "standarditem", 31L, "grade", 5L, "salarypercent", "90.0");
        DynamicObject matched = row("adjfilevent", 12L, "standarditem", 31L, "grade", 5L, "salarypercent", "90.0");
        Map<Long, Map<Long, SalaryStdMatchResultNew>> results = new HashMap<>();
        // match(isMatchGradeRank, strategy): row 10 is not matched and has strategy 1, row 11 is
        // not matched and has no strategy, and row 12 is matched.
        results.put(10L, Map.of(31L, match("0", "1")));
        results.put(11L, Map.of(31L, match("0", null)));
        results.put(12L, Map.of(31L, match("1", "1")));
        Map<Long, List<DynamicObject>> flat = new HashMap<>();
        flat.put(1L, new ArrayList<>(List.of(notMatched, noStrategy, matched)));
        // An unmatched row loses grade and rank but keeps salarypercent when a strategy is set.
        // Without a strategy, salarypercent is cleared as well. The matched row keeps grade 5.
        CalculateUtils.setGradeAndRankByStdScmMatchStrategy(results, flat);
        assertNull(notMatched.get("grade"));
        assertNull(notMatched.get("rank"));
        eq("90", notMatched.getBigDecimal("salarypercent"));
        assertNull(noStrategy.get("grade"));
        assertNull(noStrategy.getBigDecimal("salarypercent"));
        assertEquals(5L, matched.getLong("grade.id"));
    }

    /**
     * The range data puts rank 6 under grade 5, the grade and rank the test rows carry.
     */
    static SalaryStdMatchResultNew match(String isMatchGradeRank, String strategy) {
        SalaryStdMatchResultNew result = new SalaryStdMatchResultNew();
        result.setIsMatchGradeRank(isMatchGradeRank);
        result.setMatchStrategy(strategy);
        result.setRangeData(Map.of(5L, List.of(6L)));
        return result;
    }

    @Test
    void rangeAndStandardAmountsComeFromTheStandardTable() {
        // by amount: 1100 CNY falls in grade G1 (1000-1200), the largest rank taken by strategy 1
        DynamicObject byAmount = row("calctype", "3", "adjfilevent", 10L, "standarditem", 31L, "salarystd", 500L, "currency", 1L,
                "amount", "1100.0", "ismatchgraderank", "1", "matchstrategy", "1", "salargrel", "{\"601\":[701,702],\"602\":[701,702]}");
        // no salary-to-grade rule: not sent, its grade and bounds are cleared
        DynamicObject noRule = row("calctype", "2", "adjfilevent", 12L, "standarditem", 31L, "salarystd", 500L, "currency", 1L,
                "amount", "1100.0", "ismatchgraderank", "1", "grade", 601L, "intervalmin", "1.0", "salarypercent", "3.0");
        Map<Long, List<DynamicObject>> flat = new HashMap<>();
        flat.put(1L, new ArrayList<>(List.of(byAmount, noRule)));
        // Worked example for byAmount: grade 601 spans 1000–1200 with middle 1100. salarypercent
        // is 1100 / 1100 × 100 = 100, and salaryseeprate is (1100 − 1000) / (1200 − 1000) × 100 =
        // 50. Strategy 1 picks rank 702, the larger of the two ranks listed for the grade.
        CalculateUtils.setAdjCalcFieldAfter(9L, RATE_DATE, flat, null);
        assertEquals(601L, byAmount.getLong("grade.id"));
        assertEquals(702L, byAmount.getLong("rank.id"));
        eq("1000", byAmount.getBigDecimal("intervalmin"));
        eq("1200", byAmount.getBigDecimal("intervalmax"));
        eq("1100", byAmount.getBigDecimal("stdmiddlevalue"));
        eq("100", byAmount.getBigDecimal("salarypercent"));
        eq("50", byAmount.getBigDecimal("salaryseeprate"));
        assertEquals(byAmount.getString("salargrel"), byAmount.getString("amountstdrange"));
        assertNull(noRule.get("grade"));
        assertNull(noRule.getBigDecimal("intervalmin"));
        assertNull(noRule.getBigDecimal("salarypercent"));

        // grade/rank row in USD: the grade's bounds and middle (1500-1800, 1650 CNY) at 8 CNY a dollar
        DynamicObject gradeRank = row("calctype", "1", "adjfilevent", 11L, "standarditem", 31L, "salarystd", 500L, "currency", 2L,
                "amount", "250.0", "grade", 602L, "rank", 702L);
        Map<Long, List<DynamicObject>> graded = new HashMap<>();
        graded.put(2L, new ArrayList<>(List.of(gradeRank)));
        CalculateUtils.setCalcFieldAfter("decimport", 9L, RATE_DATE, graded, null);
        // Worked example: 1500 / 8 = 187.5, 1800 / 8 = 225 and the middle is 1650 / 8 = 206.25.
        // Then 250 / 206.25 × 100 ≈ 121.21 and (250 − 187.5) / (225 − 187.5) × 100 ≈ 166.67, so an
        // amount above the top bound gives a position over 100.
        eq("187.5", gradeRank.getBigDecimal("intervalmin"));
        eq("225", gradeRank.getBigDecimal("intervalmax"));
        eq("121.21", gradeRank.getBigDecimal("salarypercent"));
        eq("166.67", gradeRank.getBigDecimal("salaryseeprate"));
        // an imported row without amount takes the standard amount of its grade and rank, converted
        DynamicObject imported = row("calctype", "1", "adjfilevent", 13L, "standarditem", 31L, "salarystd", 500L, "currency", 2L,
                "grade", 601L, "rank", 701L);
        graded.put(3L, new ArrayList<>(List.of(imported)));
        CalculateUtils.setCalcFieldAfter("decimport", 9L, RATE_DATE, graded, null);
        // The expected 125 USD is 1000 CNY at 8 CNY a dollar.
        eq("125", imported.getBigDecimal("amount"));
    }
}
