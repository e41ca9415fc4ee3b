/*
 * Exercises SalaryStdApplicationService as DomainFactory builds it on the stdtab fixture:
 * classifying amounts against a person's grade and rank range, looking up amounts and ranges of
 * grades, and picking the highest or lowest grade and rank of a range. It also covers the domain
 * service's round trip of item cells through JSON strings. The service is fetched again after each
 * reload, so every test reads the freshly loaded standard 300.
 */
package kd.swc.hcdm.business.stdapplication.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryResult;

/**
 * The standard application service as the domain factory builds it, on stdtab/std.json (standard 300: grades
 * 3101-3103, standard ranks 3201-3203; item 501 G1 100/120/140, G2 200/220/240 (counts a tenth), item 502
 * without ranks G1 50, G2 60; coefficient 801 = 1.5).
 */
class SalaryStdApplicationServiceTest {
    /**
     * Gives grade ids 1001 and 1002 and rank ids 21 and 22 the sequence numbers 1 and 2; a cell
     * key is written as grade sequence, ampersand, rank sequence, so grade 1002 with rank 22
     * becomes 2&2 in the encoding test.
     */
    private static final String SEQ = "{\"grade\":{\"1001\":1,\"1002\":2},\"rank\":{\"21\":1,\"22\":2}}";
    private SalaryStdApplicationService service;

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("stdtab/std.json");
        service = DomainFactory.getInstance(SalaryStdApplicationService.class);
    }

    /**
     * Builds a param on standard 300 whose unionId names its result; a null amount leaves the
     * amount unset, which the count-based param relies on.
     */
    private static StdOverStandardQueryParam over(String unionId, long item, Map<Long, List<Long>> range, String amount) {
        StdOverStandardQueryParam param = new StdOverStandardQueryParam();
        param.setUnionId(unionId);
        param.setTabId(300L);
        param.setItemId(item);
        param.setPersonRange(range);
        param.setAmount(amount == null ? null : new BigDecimal(amount));
        return param;
    }

    @Test
    void judgesOverStandardTypeAgainstThePersonRange() {
        Map<Long, List<Long>> g1r1r3 = Map.of(3101L, List.of(3201L, 3203L));
        StdOverStandardQueryParam byCount = over("count", 501L, g1r1r3, null);
        // 14 counts against 15..21 once the coefficient is applied
        byCount.setSalaryCount(new BigDecimal("14"));
        // Worked: G1 of item 501 spans 100 to 140, a tenth of that as counts is 10 to 14, and
        // times coefficient 1.5 gives 15 to 21, so 14 counts come out BELOW_LIMIT.
        byCount.setCoefficientId(801L);
        List<StdOverStandardQueryParam> params = new ArrayList<>(Arrays.asList(
                over("below", 501L, g1r1r3, "50"), over("between", 501L, g1r1r3, "130"), over("above", 501L, g1r1r3, "150"),
                over("within", 501L, Map.of(3101L, List.of(3201L, 3202L, 3203L)), "130"),
                over("norank", 502L, Map.of(3102L, List.of(3202L)), "60"), byCount,
                over("othergrade", 501L, Map.of(9999L, List.of(3201L)), "60"), over("norange", 501L, Map.of(), "60")));
        // Results are keyed by unionId; othergrade (grade 9999) and norange produce no result,
        // which is why the expected map has six entries for eight params.
        Map<String, String> types = service.getOverStandardType(params).stream()
                .collect(Collectors.toMap(r -> r.getUnionId(), r -> r.getOverStandardTypeEnum().name()));
        // With ranks 3201 and 3203 of G1 (100 and 140), 50 is BELOW_LIMIT while 130 and 150 are
        // both UPPER_LIMIT; the same 130 over all three ranks is WITHIN_LIMIT, and 60 matches item
        // 502's G2 amount.
        assertEquals(Map.of("below", "BELOW_LIMIT", "between", "UPPER_LIMIT", "above", "UPPER_LIMIT", "within", "WITHIN_LIMIT",
                "norank", "WITHIN_LIMIT", "count", "BELOW_LIMIT"), types);
        // a param without a person range is taken out of the caller's list
        assertEquals(7, params.size());
    }

    @Test
    void findsAmountsAndRangesOfGrades() {
        StdAmountQueryParam amount = new StdAmountQueryParam();
        amount.setUnionId("a");
        amount.setStdTabId(300L);
        amount.setItemId(501L);
        amount.setGradeId(3101L);
        amount.setRankId(3203L);
        // Results are keyed by the param object itself; G1 at rank 3203 gives an interval of 100
        // to 140 and the amount 140 of that rank's cell.
        StdAmountQueryResult found = service.getSalaryStdAmount(List.of(amount)).get(amount);
        assertEquals(List.of(100, 140, 140), List.of(found.getIntervalMin().intValue(), found.getIntervalMax().intValue(), found.getAmount().intValue()));

        // The same param is changed to item 503, which standard 300 does not have, so the default
        // call throws KDBizException.
        amount.setItemId(503L);
        assertThrows(KDBizException.class, () -> service.getSalaryStdAmount(List.of(amount)));
        // without exceptions the unknown item keeps a result of the standard's currency only
        StdAmountQueryResult skipped = service.getSalaryStdAmount(List.of(amount), false).get(amount);
        assertEquals(1L, skipped.getCurrency());
        assertNull(skipped.getIntervalMin());

        // 220 is exactly G2's rank 3202 cell, so grade and rank are both found; 230 lies inside
        // G2's 200 to 240 but hits no cell, so only the grade is set; 170 falls in the gap between
        // G1's 140 and G2's 200, so no grade is found.
        Map<String, StdRangeQueryResult> ranges = service.getSalaryStdRange(List.of(range("exact", 501L, "220"), range("inside", 501L, "230"),
                range("outside", 501L, "170")));
        StdRangeQueryResult exact = ranges.get("exact");
        // G3 has no cells, so there is no item maximum
        assertEquals(Arrays.asList(100, null, 3102L, 200, 240, 3202L, 220), Arrays.asList(exact.getItemMin().intValue(), exact.getItemMax(),
                exact.getGradeId(), exact.getIntervalMin().intValue(), exact.getIntervalMax().intValue(), exact.getRankId(), exact.getAmount().intValue()));
        assertEquals(Arrays.asList(3102L, null), Arrays.asList(ranges.get("inside").getGradeId(), ranges.get("inside").getRankId()));
        assertNull(ranges.get("outside").getGradeId());
        // An item not in the standard makes the range query throw, as the amount query does.
        assertThrows(KDBizException.class, () -> service.getSalaryStdRange(List.of(range("x", 503L, "1"))));
    }

    private static StdRangeQueryParam range(String key, long item, String amount) {
        StdRangeQueryParam param = new StdRangeQueryParam();
        param.setUnionKey(key);
        param.setStdTabId(300L);
        param.setItemId(item);
        param.setAmount(new BigDecimal(amount));
        return param;
    }

    @Test
    void picksHighestOrLowestGradeAndRankOfARange() {
        // Each grade lists its ranks out of order; type 1 picks the highest grade with its highest
        // rank (3102, 3203), type 3 the lowest with its lowest (3101, 3201), and type 2 or an
        // empty range give two nulls.
        Map<Long, List<Long>> range = Map.of(3101L, List.of(3202L, 3201L), 3102L, List.of(3203L, 3201L));
        assertEquals(List.of(3102L, 3203L), pair(service.getMinOrMaxGradeAndRankIdFromRel(range, 300L, "1")));
        assertEquals(List.of(3101L, 3201L), pair(service.getMinOrMaxGradeAndRankIdFromRel(range, 300L, "3")));
        assertEquals(Arrays.asList(null, null), pair(service.getMinOrMaxGradeAndRankIdFromRel(range, 300L, "2")));
        assertEquals(Arrays.asList(null, null), pair(service.getMinOrMaxGradeAndRankIdFromRel(Map.of(), 300L, "1")));
    }

    /**
     * Arrays.asList is used because List.of rejects the null members of an empty pair.
     */
    private static List<Long> pair(Pair<Long, Long> pair) {
        return Arrays.asList(pair.getKey(), pair.getValue());
    }

    @Test
    void encodesAndDecodesItemCellStrings() {
        SalaryStdDomainService domain = service.getSalaryStdDomainService();
        // Constructor arguments follow the getters read at the end of the test: standard id, item,
        // grade, rank, count, min, middle, max. The second cell's rank 99 is not in SEQ and the
        // third cell has no values.
        List<SalaryStdDataEntity> cells = List.of(
                new SalaryStdDataEntity(0L, 31L, 1002L, 22L, new BigDecimal("1E+1"), new BigDecimal("100"), null, new BigDecimal("200")),
                new SalaryStdDataEntity(0L, 31L, 1001L, 99L, null, BigDecimal.ONE, null, null),
                new SalaryStdDataEntity(0L, 32L, 1001L, 21L, null, null, null, null));
        // plain numbers; cells of an unknown rank and empty cells are left out
        Map<Long, String> strs = domain.getItemLevelStdDataStr(cells, domain.parseGradeRankSeqMap(SEQ));
        // The kept cell is written under key 2&2 with max as m, min as n and count as s; 1E+1 is
        // written as plain 10, the null middle is omitted, and item 32 with no cell left gets an
        // empty object.
        assertEquals(Map.of(31L, "{\"2&2\":{\"m\":\"200\",\"n\":\"100\",\"s\":\"10\"}}", 32L, "{}"), strs);
        // With an empty sequence map no cell can be keyed, and not even item 32 gets an entry.
        assertEquals(Map.of(), domain.getItemLevelStdDataStr(cells, domain.parseGradeRankSeqMap("")));

        // An extra top-level v member is added to the string; parsing still gives just the one
        // cell, with grade 1002 and rank 22 found again from sequences 2 and 2 through SEQ, and
        // the given standard and item ids filled in.
        List<SalaryStdDataEntity> back = domain.parseStdDataToEntity(300L, 31L, strs.get(31L) .replace("}}", "},\"v\":1}"), SEQ);
        assertEquals(1, back.size());
        SalaryStdDataEntity cell = back.get(0);
        assertEquals(Arrays.asList(300L, 31L, 1002L, 22L, "10", "100", null, "200"), Arrays.asList(cell.getSalaryStandardId(), cell.getItemIdentity(),
                cell.getGradeIdentity(), cell.getRankIdentity(), cell.getSalaryCount().toPlainString(), cell.getMin().toPlainString(), cell.getMiddle(),
                cell.getMax().toPlainString()));
    }
}
