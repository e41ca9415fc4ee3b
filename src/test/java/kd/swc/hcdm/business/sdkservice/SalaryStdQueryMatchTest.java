/*
 * Tests the matching calls of SalaryStdQueryServiceImpl against the matchprop/match.json fixture.
 * Each call turns person or property values, amounts or dates into grade and rank ranges of a
 * standard table version, and the results are compared in their fastjson form. The global
 * parameter batchMatchStdTableWithAdjFile is removed after each test so that no value of it
 * carries into the next test.
 */
package kd.swc.hcdm.business.sdkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.swc.hcdm.common.utils.GlobalParam;

/** S4: the matching calls of the SDK query service on standard 600 (version 601) of matchprop/match.json. */
class SalaryStdQueryMatchTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("matchprop/match.json");
    }

    @AfterEach
    void clear() {
        GlobalParam.remove("batchMatchStdTableWithAdjFile");
    }

    @Test
    void batchMatchWithDepEmp() {
        StdMatchParamWithDepEmp param = new StdMatchParamWithDepEmp();
        param.setUnionId("a");
        param.setDepempId(40L);
        param.setStdScmId(301L);
        param.setSalayStructureId(400L);
        param.setStandardItemId(500L);
        // The effective date is local midnight in the system zone, which fixes which job and level
        // records of the depemp apply.
        param.setBsed(java.util.Date.from(java.time.LocalDate.of(2024, 2, 1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant()));
        param.setAdminDivisionId(93L);
        List<SalaryStdMatchResultNew> result = new SalaryStdQueryServiceImpl().batchMatchStdTableWithDepEmp(List.of(param));
        // on 2024-02-01 the depemp holds job 91 (relation 72) and level 98: rows 2 and 3, codes 3 and 4
        assertEquals("[{\"coefficientVid\":701,\"excessControl\":\"2\",\"gradeId\":6012,\"isMatchGradeRank\":\"1\","
                + "\"matchStrategy\":\"1\",\"noMatchProp\":{},\"personPropValue\":{1040:91,1050:98},\"rangeData\":{6012:[6021,6022]},"
                + "\"rankId\":6022,\"stdScmVid\":301,\"stdTableVid\":601,\"unionId\":\"a\"}]", JSON.toJSONString(result));
    }

    @Test
    void matchRangeWithStdTableId() {
        SimpleStdRangeMatchParam param = new SimpleStdRangeMatchParam();
        param.setUnionId("u");
        param.setStdTableId(600L);
        param.setPropInfo(Map.of(1040L, List.of(91L)));
        // This param has no property info, and it gets no entry in the result map.
        SimpleStdRangeMatchParam noProps = new SimpleStdRangeMatchParam();
        noProps.setUnionId("v");
        noProps.setStdTableId(600L);
        // the table's boid takes the version in force today; row 2 also asks for a level, so only row 3 (code 4) is met
        Map<String, SimpleStdRangeMatchResult> result = new SalaryStdQueryServiceImpl().matchRangeWithStdTableId(List.of(param, noProps));
        assertEquals("{\"u\":{\"noMatchProp\":{},\"rangeData\":{6012:[6022]},\"stdTableVid\":601,\"unionId\":\"u\"}}", JSON.toJSONString(result));
    }

    @Test
    void matchTableRange() {
        SimpleMatchParam param = new SimpleMatchParam();
        param.setUniqueCode("u");
        // This call takes the version id 601 directly, whereas the range match above passes
        // standard 600 and lets the service pick the version.
        param.setStdTableId(601L);
        param.setItemId(500L);
        param.setPropInfo(Map.of(1040L, List.of(90L), 1050L, List.of(98L)));
        param.setAmount(new BigDecimal("1200"));
        // A mutable list is passed here as well; the amount-based call below removes entries from
        // its argument list.
        Map<String, StdSimpleMatchResult> result = new SalaryStdQueryServiceImpl().matchTableRange(new ArrayList<>(List.of(param)));
        StdSimpleMatchResult match = result.get("u");
        // rows 1 and 2 are met (codes 1-3), row 3 misses on the job; 1200 is G1/R2 exactly and below R1 of G2
        assertEquals("{3:[1040]}", JSON.toJSONString(match.getNoMatchProp()));
        // Each grade maps to a pair: key is the rank at or below the amount and value the rank at
        // or above, with 0 meaning there is none. For 1200, G1 gives 6022/6022, an exact hit, and
        // G2 gives 0/6021, below its first rank.
        assertEquals("{6011:[{\"key\":6022,\"value\":6022}],6012:[{\"key\":0,\"value\":6021}]}", JSON.toJSONString(match.getPositionInfo()));
    }

    @Test
    void matchTableRangeBySalaryCountOrAmount() {
        SalaryCountAmountMatchParam param = new SalaryCountAmountMatchParam();
        param.setUnionId("u");
        param.setStdTableId(601L);
        param.setItemId(500L);
        param.setAmount(new BigDecimal("1300"));
        // Match strategy given as the code string "1", as it also appears in the batch result
        // above.
        param.setMatchStrategy("1");
        SalaryCountAmountMatchParam otherItem = new SalaryCountAmountMatchParam();
        otherItem.setUnionId("x");
        otherItem.setStdTableId(601L);
        otherItem.setItemId(501L);
        otherItem.setAmount(BigDecimal.ONE);
        List<SalaryCountAmountMatchParam> params = new ArrayList<>(List.of(param, otherItem));
        List<SalaryCountAmountMatchResult> result = new SalaryStdQueryServiceImpl().matchTableRangeBySalaryCountOrAmount(params);
        // item 501 is not in the table: dropped from the caller's list
        assertEquals(1, params.size());
        SalaryCountAmountMatchResult match = result.get(0);
        // For 1300, G1 gives 6022/0: above its last rank with no rank above it. G2 again gives
        // 0/6021, below its first rank.
        assertEquals("{6011:[{\"key\":6022,\"value\":0}],6012:[{\"key\":0,\"value\":6021}]}", JSON.toJSONString(match.getPositionInfo()));
        // The item interval spans the whole table for item 500, while gradeMiddle is given per
        // grade.
        assertEquals("{\"itemMin\":1000,\"itemMax\":1800}", JSON.toJSONString(match.getItemIntervalInfo()));
        assertEquals(new BigDecimal("1100"), match.getGradeIntervalInfo().get(6011L).get("gradeMiddle"));
    }
}
