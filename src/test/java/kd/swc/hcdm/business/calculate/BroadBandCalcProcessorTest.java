/*
 * Runs BroadBandCalcProcessor.doCalculate on a salary standard with three grades, three standard
 * ranks and six special ranks. The special ranks hold each grade's midpoint, gear, width, increase
 * rate, overlap rate and isometric rate. A test first enters only the cells a user would type,
 * then runs one calculation method. It then reads every figure back per item, grade and rank from
 * the standard's data list, which the processor fills in place. The helpers share the input list
 * and the std field, so cell and ranks must run before run, and min and grade only after it.
 */
package kd.swc.hcdm.business.calculate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.StdCalculationMethodEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;

/**
 * Broadband calculation (D1) through doCalculate. The standard: grades 11, 12, 13 (index 1-3),
 * standard ranks 21, 22, 23 and the six special ranks; items 31 (2 decimals) and 32 (0 decimals),
 * variable item 41 and the fixed-total and total items. Only the cells a user enters are given.
 */
class BroadBandCalcProcessorTest {
    /**
     * Special-rank ids; run gives them indices 1 to 6 in this order.
     */
    private static final long MID = 2001L;
    private static final long GEAR = 2002L;
    private static final long WIDTH = 2003L;
    private static final long INCR = 2004L;
    private static final long OVERLAP = 2005L;
    private static final long ISO = 2006L;

    /**
     * Collects the entered cells; run passes this list into the standard as its data.
     */
    private final List<SalaryStdDataEntity> input = new ArrayList<>();
    private SalaryStandardEntryData std;

    private void cell(long item, long grade, long rank, String min) {
        // Only the min value of a cell is set; every figure the tests read back is a min.
        input.add(new SalaryStdDataEntity(0L, item, grade, rank, null, new BigDecimal(min), null, null));
    }

    /** Enters one item's three standard-rank values in a grade. */
    private void ranks(long item, long grade, String r1, String r2, String r3) {
        cell(item, grade, 21L, r1);
        cell(item, grade, 22L, r2);
        cell(item, grade, 23L, r3);
    }

    private void run(String methodCode) {
        List<SalaryRankEntity> rankList = new ArrayList<>();
        long[] special = {MID, GEAR, WIDTH, INCR, OVERLAP, ISO};
        // Special ranks get indices 1 to 6 and standard ranks 21 to 23 get indices 1 to 3, so each
        // group is ordered separately.
        for (int i = 0; i < special.length; i++) {
            rankList.add(new SalaryRankEntity(special[i], special[i], i + 1, SalaryRankLabelEnum.SPECIAL));
        }
        for (int i = 0; i < 3; i++) {
            rankList.add(new SalaryRankEntity(21L + i, 21L + i, i + 1, SalaryRankLabelEnum.STANDARD));
        }
        // The grades are given out of order (13, 11, 12) with indices 3, 1, 2, so the grade above
        // each one is found by index, not by list position.
        List<SalaryGradeEntity> grades = Arrays.asList(new SalaryGradeEntity(13L, 13L, 3),
                new SalaryGradeEntity(11L, 11L, 1), new SalaryGradeEntity(12L, 12L, 2));
        // The last argument is the number of decimals: item 31 shows "500.00", item 32 shows
        // "100".
        List<SalaryStdItemEntity> items = Arrays.asList(
                new SalaryStdItemEntity(31L, 501L, SalaryItemLabelEnum.STANDARD, null, 2),
                new SalaryStdItemEntity(32L, 502L, SalaryItemLabelEnum.STANDARD, null, 0),
                new SalaryStdItemEntity(41L, 0L, SalaryItemLabelEnum.SPECIAL, VarPredictItemType.variable, 2),
                new SalaryStdItemEntity(1001L, 0L, SalaryItemLabelEnum.SPECIAL, VarPredictItemType.predict, 2),
                new SalaryStdItemEntity(1003L, 0L, SalaryItemLabelEnum.SPECIAL, VarPredictItemType.predict, 2));
        std = new SalaryStandardEntryData(new SalaryStandardBaseEntity(1L, new StdCalculationMethodEntity(1L, methodCode)),
                items, grades, rankList, input);
        new BroadBandCalcProcessor().doCalculate(new SalaryStdCalcContext(std));
    }

    private void run(CalculationMethodEnum method) {
        run(String.valueOf(method.getCode()));
    }

    private String min(long item, long grade, long rank) {
        List<SalaryStdDataEntity> found = new ArrayList<>();
        for (SalaryStdDataEntity cell : std.getStdDataEntities()) {
            if (cell.getItemIdentity() == item && cell.getGradeIdentity() == grade && cell.getRankIdentity() == rank) {
                found.add(cell);
            }
        }
        // Exactly one cell must exist, so a duplicate cell or a missing cell fails here.
        assertEquals(1, found.size(), "one cell " + item + "/" + grade + "/" + rank);
        BigDecimal min = found.get(0).getMin();
        return min == null ? null : min.toPlainString();
    }

    /** The figures of one item in one grade: midpoint, gear, width, ranks, then increase, overlap, isometric. */
    private List<String> grade(long item, long grade) {
        return Arrays.asList(min(item, grade, MID), min(item, grade, GEAR), min(item, grade, WIDTH),
                min(item, grade, 21L), min(item, grade, 22L), min(item, grade, 23L),
                min(item, grade, INCR), min(item, grade, OVERLAP), min(item, grade, ISO));
    }

    @Test
    void gradeRankDerivesMidpointGearAndWidthFromTheRankValues() {
        ranks(31L, 11L, "1000", "1500", "2000");
        ranks(31L, 12L, "1800", "2400", "3000");
        ranks(31L, 13L, "3000", "4000", "5000");
        ranks(32L, 11L, "100", "200", "300");
        cell(41L, 11L, 22L, "300");
        cell(31L, 13L, INCR, "9");
        run(CalculationMethodEnum.GRADE_RANK);
        // The midpoint is the middle rank (1500), the gear is 1500 - 1000 = 500, and the width is
        // (2000 - 1000) / 1000 = 100%. Against grade 12: increase (1800 - 1000) / 1000 = 80%,
        // overlap (2000 - 1800) / 1000 = 20%, isometric (2400 - 1500) / 1500 = 60%.
        assertEquals(Arrays.asList("1500", "500.00", "100.00", "1000", "1500", "2000", "80.00", "20.00", "60.00"), grade(31L, 11L));
        // Overlap is (3000 - 3000) / 1200 = 0, and the isometric rate is (4000 - 2400) / 2400 =
        // 66.67.
        assertEquals(Arrays.asList("2400", "600.00", "66.67", "1800", "2400", "3000", "66.67", "0.00", "66.67"), grade(31L, 12L));
        // the highest grade has no grade above it: its coefficients are cleared
        assertEquals(Arrays.asList("4000", "1000.00", "66.67", "3000", "4000", "5000", null, null, null), grade(31L, 13L));
        // item 32 keeps whole numbers
        assertEquals(Arrays.asList("200", "100", "200"), grade(32L, 11L).subList(0, 3));
        // prevCalculate: the variable item's value is carried to its other ranks, every cell of
        // items 31, 32, 41, the fixed total, the unfixed total and the total exists once (6 x 3 grades x 9 ranks)
        assertEquals(Arrays.asList("300", "300", "300"), grade(41L, 11L).subList(3, 6));
        // The carried-over value stays within grade 11; grade 12's rank 22 is still empty.
        assertNull(min(41L, 12L, 22L));
        assertNull(min(1002L, 11L, 21L));
        // Exactly one cell per item, grade and rank, and it includes item 1002, which is not in
        // the item list.
        assertEquals(162, std.getStdDataEntities().size());
    }

    @Test
    void medianWidthDerivesGearAndRanksFromMidpointAndWidth() {
        cell(31L, 11L, MID, "1500");
        cell(31L, 11L, WIDTH, "100");
        cell(31L, 12L, MID, "2400");
        cell(31L, 12L, WIDTH, "50");
        cell(31L, 13L, MID, "4000");
        cell(31L, 13L, WIDTH, "60");
        run(CalculationMethodEnum.MEDIAN_WIDTH);
        // min = 2 x mid / (2 + width%) = 3000 / 3 = 1000, max = 2000, gear = 1500 - 1000 = 500.
        assertEquals(Arrays.asList("1500", "500.00", "100", "1000.00", "1500.00", "2000.00", "92.00", "8.00", "60.00"), grade(31L, 11L));
        // For grade 12, the min is 4800 / 2.5 = 1920. Grade 13's min is 3076.92, above grade 12's
        // max of 2880, so the overlap is (2880 - 3076.92) / 960 = -20.51 and can be negative.
        assertEquals(Arrays.asList("2400", "480.00", "50", "1920.00", "2400.00", "2880.00", "60.26", "-20.51", "66.67"), grade(31L, 12L));
        assertEquals(Arrays.asList("4000", "923.08", "60", "3076.92", "4000.00", "4923.08", null, null, null), grade(31L, 13L));
    }

    @Test
    void medianGearDerivesRanksAndWidthFromMidpointAndGear() {
        cell(31L, 11L, MID, "1500");
        cell(31L, 11L, GEAR, "500");
        cell(31L, 12L, MID, "2400");
        cell(31L, 12L, GEAR, "600");
        cell(31L, 13L, MID, "4000");
        cell(31L, 13L, GEAR, "1000");
        cell(32L, 11L, MID, "1001");
        cell(32L, 11L, GEAR, "3");
        run(CalculationMethodEnum.MEDIAN_GEAR);
        // The ranks are mid ± gear (1000, 1500, 2000), and the width is 2 x 500 / 1000 = 100%.
        assertEquals(Arrays.asList("1500", "500", "100.00", "1000.00", "1500.00", "2000.00", "80.00", "20.00", "60.00"), grade(31L, 11L));
        assertEquals(Arrays.asList("2400", "600", "66.67", "1800.00", "2400.00", "3000.00", "66.67", "0.00", "66.67"), grade(31L, 12L));
        // 0 decimals: 1001 - 3 = 998, width 6 / 998 = 0.60 % rounds to 1
        assertEquals(Arrays.asList("1", "998", "1001", "1004"), grade(32L, 11L).subList(2, 6));
    }

    @Test
    void gradeRankWithAnEmptyEndClearsGearAndWidth() {
        ranks(31L, 11L, "1000", "1500", "2000");
        cell(31L, 12L, 21L, "1800");
        cell(31L, 12L, 22L, "2400");
        // The entered gear and width of 7 are replaced: with the top rank missing, they cannot be
        // derived and are cleared.
        cell(31L, 12L, GEAR, "7");
        cell(31L, 12L, WIDTH, "7");
        run(CalculationMethodEnum.GRADE_RANK);
        // grade 12 has no highest rank: no gear, no width; its lowest value still drives grade 11's increase
        assertEquals(Arrays.asList(null, null), grade(31L, 12L).subList(1, 3));
        assertEquals(Arrays.asList("80.00", "20.00"), grade(31L, 11L).subList(6, 8));
        // grade 13 has no values at all: its midpoint is empty, so grade 12's isometric rate is empty
        assertNull(min(31L, 12L, ISO));
    }

    @Test
    void unknownMethodLeavesTheFiguresAsEntered() {
        cell(31L, 11L, MID, "1500");
        cell(31L, 11L, GEAR, "500");
        cell(31L, 11L, INCR, "9");
        // Code "9" matches no calculation method, so the entered midpoint, gear and increase stay
        // as they are and nothing is derived.
        run("9");
        assertEquals(Arrays.asList("1500", "500", null, null, null, null, "9"), grade(31L, 11L).subList(0, 7));
    }
}
