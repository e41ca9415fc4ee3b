/*
 * Tests matching people to salary standard tables: adjustment files through
 * AdjApprovalApplicationService, and depemp params through SalaryStdMatchManager. It checks the
 * whole result as fastjson text, the StdTabNotFoundType reported for each failing step, and how
 * values given on a param combine with queried ones. Each test reloads matchprop/match.json. The
 * GlobalParam key batchMatchStdTableWithAdjFile is removed after every test so nothing left under
 * it carries into the next one.
 */
package kd.swc.hcdm.business.matchprop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.common.utils.GlobalParam;

/**
 * M1: file 10 (depemp 40, structure 400, scheme 300) matched to standard 600 (version 601) for item 500:
 * job 90 and level 98 meet contrast rows 1 (codes 1-2) and 2 (code 3).
 */
class SalaryStdMatchManagerTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("matchprop/match.json");
    }

    @AfterEach
    void clear() {
        // Runs after every test, including ones that end in an assertion failure.
        GlobalParam.remove("batchMatchStdTableWithAdjFile");
    }

    /**
     * The file and item ids together make up the result's unionId, for example file 10 and item
     * 500 give "10_500".
     */
    private static MatchStdTableWithAdjFileParam fileParam(long fileId, long itemId, String bsed) {
        MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
        param.setAdjFileId(fileId);
        param.setStdItemId(itemId);
        param.setBsed(date(bsed));
        return param;
    }

    /**
     * Midnight in the system default zone; also used by depempParam.
     */
    static java.util.Date date(String day) {
        return java.util.Date.from(java.time.LocalDate.parse(day).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }

    @Test
    void matchesFilesToTheirStandardTable() {
        AdjApprovalApplicationService service = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        // Results are keyed by file id and then by item id. The expected text lists properties in
        // alphabetical order, which is how fastjson writes bean properties by default.
        Map<Long, Map<Long, SalaryStdMatchResultNew>> result = service.batchMatchStdTable(List.of(fileParam(10L, 500L, "2023-06-01")));
        // job 90 (relation 71) and level 98: rows 1 (codes 1-2) and 2 (code 3); strategy 1 takes the highest grade;
        // the coefficient of the current relation's workplace 93
        assertEquals("{\"coefficientVid\":701,\"excessControl\":\"2\",\"gradeId\":6012,\"isMatchGradeRank\":\"1\",\"matchStrategy\":\"1\","
                + "\"noMatchProp\":{},\"personPropValue\":{1040:90,1050:98},\"rangeData\":{6011:[6021,6022],6012:[6021]},\"rankId\":6021,"
                + "\"stdScmVid\":301,\"stdTableVid\":601,\"unionId\":\"10_500\"}", JSON.toJSONString(result.get(10L).get(500L)));
        // Item id 0 makes the whole call throw rather than return a result with a not-found type.
        assertThrows(KDBizException.class, () -> service.batchMatchStdTable(List.of(fileParam(10L, 0L, "2023-06-01"))));
    }

    /**
     * The structure id is always 400, and a null day is passed on as a null bsed instead of being
     * parsed.
     */
    private static StdMatchParamWithDepEmp depempParam(String unionId, Long depempId, long scmId, long itemId, String bsed) {
        StdMatchParamWithDepEmp param = new StdMatchParamWithDepEmp();
        param.setUnionId(unionId);
        param.setDepempId(depempId);
        param.setStdScmId(scmId);
        param.setSalayStructureId(400L);
        param.setStandardItemId(itemId);
        param.setBsed(bsed == null ? null : date(bsed));
        return param;
    }

    @Test
    void eachStepThatFailsIsReported() {
        // before uses scheme 300 at a day before any of its versions; vid gives version 301
        // directly at that same day; notInScm uses item 502 and noStd uses item 501, both at a
        // later day.
        List<SalaryStdMatchResultNew> result = new SalaryStdMatchManager().batchMatchStdTableWithDepEmp(List.of(
                depempParam("before", 40L, 300L, 500L, "2019-06-01"),
                depempParam("vid", 40L, 301L, 500L, "2019-06-01"),
                depempParam("notInScm", 40L, 300L, 502L, "2023-06-01"),
                depempParam("noStd", 40L, 300L, 501L, "2023-06-01"),
                depempParam("noDepemp", 41L, 300L, 500L, "2023-06-01"),
                depempParam("vidNoDate", 40L, 301L, 500L, null)));
        Map<String, StdTabNotFoundType> types = new HashMap<>();
        // put also stores null types, so containsKey can tell a result with no failure apart from
        // a param that got no result at all.
        result.forEach(r -> types.put(r.getUnionId(), r.getStdTableNotFoundType()));
        // a version without a date of the caller's is matched on today, not refused for the date
        assertTrue(types.containsKey("vidNoDate"));
        // The null type means vidNoDate matched. Removing it here lets the final equality cover
        // only the failures.
        assertNull(types.remove("vidNoDate"));
        // depemp 41 does not exist: dropped without a result
        assertEquals(Map.of("before", StdTabNotFoundType.NOSTDSCM_INBSED, "vid", StdTabNotFoundType.BSED_NOTMATCHWITH_SCMVID,
                "notInScm", StdTabNotFoundType.ITEM_NOTEXIST_INSCM, "noStd", StdTabNotFoundType.ITEM_NOTSETSTD_INSCM), types);
    }

    @Test
    void valuesOfTheParamWinOverQueriedOnes() {
        // Job 91 is supplied on the param while the level is still queried, which moves the match
        // to other contrast rows.
        StdMatchParamWithDepEmp withValues = depempParam("a", 40L, 300L, 500L, "2023-06-01");
        withValues.setPersonPropValue(new HashMap<>(Map.of(1040L, new ArrayList<>(List.of(91L)))));
        // No depemp, so only the supplied job 90 and level 99 take part.
        StdMatchParamWithDepEmp onlyValues = depempParam("b", null, 300L, 500L, "2023-06-01");
        onlyValues.setPersonPropValue(new HashMap<>(Map.of(1040L, new ArrayList<>(List.of(90L)), 1050L, new ArrayList<>(List.of(99L)))));
        // a: job 91 given, level 98 queried: rows 2 and 3 (codes 3-4); b: row 2 only (code 3), no workplace so no coefficient
        assertEquals("{6012:[6021,6022]}", JSON.toJSONString(new SalaryStdMatchManager().batchMatchStdTableWithDepEmp(List.of(withValues)).get(0).getRangeData()));
        SalaryStdMatchResultNew valuesOnly = new SalaryStdMatchManager().batchMatchStdTableWithDepEmp(List.of(onlyValues)).get(0);
        assertEquals("{6012:[6021]}", JSON.toJSONString(valuesOnly.getRangeData()));
        // Without a workplace no coefficient is found, and the coefficient version id comes back
        // as 0.
        assertEquals(0L, valuesOnly.getCoefficientVid());

        SalaryStdMatchManager manager = new SalaryStdMatchManager();
        // Two params that share a unionId make the batch throw, even though their items differ.
        assertThrows(KDBizException.class, () -> manager.batchMatchStdTableWithDepEmp(List.of(
                depempParam("same", 40L, 300L, 500L, "2023-06-01"), depempParam("same", 40L, 300L, 501L, "2023-06-01"))));
        // A param with neither a depemp nor supplied values also makes the batch throw.
        assertThrows(KDBizException.class, () -> manager.batchMatchStdTableWithDepEmp(List.of(
                depempParam("none", null, 300L, 500L, "2023-06-01"))));
    }
}
