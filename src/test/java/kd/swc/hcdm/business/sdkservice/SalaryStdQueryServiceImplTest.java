/*
 * Tests the salary standard SDK service against the stdtab/std.json fixture. It covers reading
 * versions and grid data, grades, ranks, item flags, range names and contrast properties, revising
 * cells, and querying amounts and salary counts. Each test reloads the fixture into a reset store
 * and builds a new service. Revision tests check two things: a successful write reaches both the
 * version and its business object, and a refused batch leaves the stored rows unchanged.
 */
package kd.swc.hcdm.business.sdkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdTableDataQueryParam;

/**
 * The salary standard SDK service as the host hands it out (stdtab/std.json: salary-count standard 300, its
 * version 301, grades G1-G3 with identities 1001-1003, standard ranks R1-R3 with identities 21-23 and the
 * midpoint rank 2001, item 31 (salary item 501, uses ranks) and 32 (502), coefficient 801 = 1.5).
 */
class SalaryStdQueryServiceImplTest {
    private SalaryStdQueryServiceImpl service;

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("stdtab/std.json");
        service = new SalaryStdQueryServiceImpl();
    }

    private static SalaryStdDataEntity cell(long std, long grade, long rank, String count, String min) {
        // Every test cell belongs to item 31; the standard id is set afterwards so a revision can
        // target either version 301 or business object 300.
        SalaryStdDataEntity cell = new SalaryStdDataEntity(0L, 31L, grade, rank,
                count == null ? null : new BigDecimal(count), min == null ? null : new BigDecimal(min), null, null);
        cell.setSalaryStandardId(std);
        return cell;
    }

    private static String cellsOf(SalaryStandardEntryData data, long grade) {
        // Each item 31 cell of one grade is rendered as "rank:count/min", and the strings are
        // sorted as text. That is why the midpoint rank "2001" comes before "21".
        return data.getStdDataEntities().stream().filter(c -> c.getItemIdentity() == 31L && c.getGradeIdentity() == grade)
                .map(c -> c.getRankIdentity() + ":" + c.getSalaryCount() + "/" + c.getMin()).sorted().collect(Collectors.joining(","));
    }

    /**
     * Builds a data query for standard 300, item 31. The grade is given by its entry id (3101 for
     * G1), and gradeNextOffset asks for that many following grades as well.
     */
    private static StdTableDataQueryParam dataParam(String unionId, long grade, int next, String rankType) {
        StdTableDataQueryParam param = new StdTableDataQueryParam();
        param.setUnionId(unionId);
        param.setStdTabId(300L);
        param.setItemId(31L);
        param.setGradeId(grade);
        param.setGradeNextOffset(next);
        param.setNeedRankType(rankType);
        return param;
    }

    @Test
    void readsVersionAndTableData() {
        SalaryStandardEntryData version = service.getStdTableVersionInfo(301L);
        assertEquals(9, version.getStdDataEntities().size());
        assertEquals("2001:null/120,21:10/100,22:12/120,23:14/140", cellsOf(version, 1001L));
        assertEquals("{\"1&1\":{\"s\":\"5\",\"n\":\"50\"},\"2&1\":{\"s\":\"6\",\"n\":\"60\"}}", version.getStdDataStrs().get(32L));
        // Both id 0 and an unknown id return null rather than throwing.
        assertNull(service.getStdTableVersionInfo(0L));
        assertNull(service.getStdTableVersionInfo(999L));

        // G1 and the next grade, standard ranks by default; all ranks include the midpoint; G3 has no cells
        Map<String, Map<Long, List<SalaryStdDataEntity>>> data = service.getStdTableData(List.of(
                dataParam("std", 3101L, 1, null), dataParam("all", 3101L, 0, "ALL"), dataParam("g3", 3103L, 0, null)));
        // Offset 1 adds G2 (entry 3102) to the requested G1.
        assertEquals(List.of(3101L, 3102L), data.get("std").keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of(200, 220, 240), data.get("std").get(3102L).stream().map(c -> c.getMin().intValue()).collect(Collectors.toList()));
        // "ALL" returns four cells for G1: the three standard ranks plus the midpoint.
        assertEquals(4, data.get("all").get(3101L).size());
        assertTrue(data.get("g3").isEmpty());

        // An unknown rank type, a union id used twice and an unknown grade entry each make the
        // whole call throw.
        assertThrows(KDBizException.class, () -> service.getStdTableData(List.of(dataParam("x", 3101L, 0, "OTHER"))));
        assertThrows(KDBizException.class, () -> service.getStdTableData(List.of(dataParam("x", 3101L, 0, null), dataParam("x", 3102L, 0, null))));
        assertThrows(KDBizException.class, () -> service.getStdTableData(List.of(dataParam("x", 9999L, 0, null))));
    }

    @Test
    void readsGradesRanksFlagsRangeNamesAndContrastProps() {
        List<Map<String, Object>> grades = service.getGradeInfo(List.of(300L, 999L)).get(300L);
        assertEquals(List.of("G1", "G2", "G3"), grades.stream().map(g -> g.get("gradeName")).collect(Collectors.toList()));
        // "entry" is the grade's entry id (3102), which is the id the data and amount queries
        // take, not the identity 1002.
        assertEquals(3102L, grades.get(1).get("entry"));
        // the midpoint rank is not a standard rank
        List<Map<String, Object>> ranks = service.getRankInfo(List.of(300L)).get(300L);
        assertEquals(List.of(21L, 22L, 23L), ranks.stream().map(r -> r.get("rankIdentity")).collect(Collectors.toList()));
        assertEquals(3201L, ranks.get(0).get("entryId"));

        // Item 503 is not in standard 300, so it is left out of the map rather than mapped to
        // false.
        assertEquals(Map.of(300L, Map.of(501L, true, 502L, false)),
                service.getSalaryItemUseRankFlag(Map.of(300L, List.of(501L, 502L, 503L))));

        StdRangeNameFormatParam names = new StdRangeNameFormatParam();
        names.setUnionId("u");
        names.setStdTableId(300L);
        // Ranges are keyed by grade entry id and list rank entry ids. With ranks in use, two ranks
        // of G1 print as "G1R1~G1R2" and a single rank of G2 as "G2R1".
        names.setRangeData(Map.of(3101L, List.of(3201L, 3202L), 3102L, List.of(3201L)));
        names.setUseRank(true);
        StdRangeNameFormatParam noRange = new StdRangeNameFormatParam();
        noRange.setUnionId("none");
        noRange.setStdTableId(300L);
        // The param without range data gets no entry in the result.
        assertEquals(Map.of("u", "G1R1~G1R2,G2R1"), service.getStdRangeNameByRangeId(List.of(names, noRange)));

        // values of every contrast row, per property; an unusable standard (302 is not audited) gives nothing
        Map<Long, List<Long>> props = service.getContrastProp(List.of(300L, 302L)).get(300L).stream()
                .collect(Collectors.toMap(p -> p.getPropConfigEntity().getId(), p -> p.getPropValueList().stream().sorted().collect(Collectors.toList())));
        assertEquals(Map.of(701L, List.of(1L, 2L, 3L), 702L, List.of(9L)), props);
        assertFalse(service.getContrastProp(List.of(300L, 302L)).containsKey(302L));
    }

    @Test
    void revisesCellsOfTheVersionAndItsBusinessObject() {
        // an existing cell (G2 R1) by count, a new one (G3 R1) by amount; the other value follows from 10 per count
        Map<String, Object> result = service.revisionStdTableData(List.of(cell(301L, 1002L, 21L, "21", null), cell(301L, 1003L, 21L, null, "310")));
        assertEquals(true, result.get("success"));
        // A revision aimed at version 301 also reaches business object 300, and both ids are
        // reported.
        assertEquals(List.of(300L, 301L), ((List<?>) result.get("stdTableIds")).stream().sorted().collect(Collectors.toList()));
        for (long id : new long[]{300L, 301L}) {
            SalaryStandardEntryData stored = service.getStdTableVersionInfo(id);
            // The other G2 cells, R2 and R3, keep their stored values.
            assertEquals("21:21/210.00,22:22/220,23:24/240", cellsOf(stored, 1002L), "standard " + id);
            assertEquals("21:31.00/310", cellsOf(stored, 1003L), "standard " + id);
        }
        // through the business object: its version (sourcevid 301) follows
        service.revisionStdTableData(List.of(cell(300L, 1003L, 22L, "32", "320")));
        // The G3 R1 cell from the first revision remains, and R2 is stored with both values
        // exactly as given.
        assertEquals("21:31.00/310,22:32/320", cellsOf(service.getStdTableVersionInfo(301L), 1003L));
    }

    @Test
    void refusesRevisionsThatDoNotFitTheStandard() {
        // Snapshot of the stored rows, compared at the end so that none of the refused cases has
        // written anything.
        String before = Host.rows("hcdm_salarystandard");
        // Refused cases: an empty list, one batch naming both 300 and 301, an unknown standard, an
        // unknown grade, an unknown rank, and a count and minimum that disagree. The second entry
        // of each case is only the assertion label.
        Object[][] cases = {
            {List.of(), "SalaryStdDomainService_0"},
            {List.of(cell(300L, 1001L, 21L, "1", null), cell(301L, 1001L, 21L, "1", null)), "SalaryStdDomainService_2"},
            {List.of(cell(999L, 1001L, 21L, "1", null)), "SalaryStdDomainService_3"},
            {List.of(cell(300L, 1009L, 21L, "1", null)), "SalaryStdDomainService_5"},
            {List.of(cell(300L, 1001L, 29L, "1", null)), "SalaryStdDomainService_6"},
            // 12 counts are 120, not 125
            {List.of(cell(300L, 1001L, 22L, "12", "125")), "SalaryStdDomainService_7"}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Map<String, Object> result = service.revisionStdTableData((List<SalaryStdDataEntity>) c[0]);
            // A refusal is reported as success false with a message, not as an exception.
            assertEquals(false, result.get("success"), c[1].toString());
            assertTrue(result.get("message").toString().length() > 0, c[1].toString());
        }
        assertEquals(before, Host.rows("hcdm_salarystandard"));
    }

    /**
     * Ids are boxed so a test can leave the item, grade, rank or coefficient null.
     */
    private static StdAmountQueryParam amountParam(String unionId, Long item, Long grade, Long rank, Long coefficient) {
        StdAmountQueryParam param = new StdAmountQueryParam();
        param.setUnionId(unionId);
        param.setStdTabId(300L);
        param.setItemId(item);
        param.setGradeId(grade);
        param.setRankId(rank);
        param.setCoefficientVid(coefficient);
        return param;
    }

    @Test
    void queriesAmountsAndSalaryCountsOfGrades() {
        List<StdAmountAndSalaryCountQueryResult> results = service.queryAmountAndSalaryCount(List.of(
                amountParam("k", 501L, 3102L, 3202L, 801L),
                amountParam("norank", 502L, 3102L, null, null),
                amountParam("k", 501L, 3101L, 3201L, null),        // repeated union id
                amountParam("nograde", 501L, null, 3201L, null),
                amountParam("unknownitem", 503L, 3101L, 3201L, null),
                amountParam("rankneeded", 501L, 3101L, null, null),
                amountParam("emptygrade", 501L, 3103L, 3201L, null)));
        // Only "k" and "norank" are returned. The repeated "k" (the first one is kept) is dropped,
        // and so are the missing grade, the unknown item, a rank-using item with no rank, and a
        // grade with no cells.
        assertEquals(List.of("k", "norank"), results.stream().map(StdAmountAndSalaryCountQueryResult::getUnionId).collect(Collectors.toList()));
        // G2 R2 of item 501 is 22 counts / 220; bounds R1..R3 200..240, all times 1.5
        StdAmountAndSalaryCountQueryResult k = results.get(0);
        // Worked: 220 × 1.5 = 330 and 22 × 1.5 = 33, with counts 20, 24 and 22 scaling to 30, 36
        // and 33. intValueExact throws on any fraction, so every scaled value must be whole.
        assertEquals(List.of(330, 33, 300, 360, 330, 30, 36, 33), List.of(k.getAmount(), k.getSalaryCount(), k.getGradeMinAmount(),
                k.getGradeMaxAmount(), k.getGradeMiddleAmount(), k.getGradeMinCount(), k.getGradeMaxCount(), k.getGradeMiddleCount())
                .stream().map(BigDecimal::intValueExact).collect(Collectors.toList()));
        assertEquals(1L, k.getCurrency());
        StdAmountAndSalaryCountQueryResult noRank = results.get(1);
        // Item 502 does not use ranks and has no coefficient, so its G2 amount and count come back
        // unscaled.
        assertEquals(List.of(60, 6), List.of(noRank.getAmount().intValueExact(), noRank.getSalaryCount().intValueExact()));
        // An empty request list gives an empty result list.
        assertTrue(service.queryAmountAndSalaryCount(List.of()).isEmpty());
    }
}
