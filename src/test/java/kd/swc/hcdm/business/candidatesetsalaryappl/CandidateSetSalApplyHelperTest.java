/*
 * Exercises the query and validation helpers for candidate salary applications against
 * adjfile/candidates.json, which is loaded into a reset store before every test. Each validation
 * test starts from application 41, its first person row and that row's first item row. It then
 * changes one field at a time, so each validator's success and each of its failure messages is
 * checked in turn. Failures go through one shared check that expects the same text in both the
 * message and the data of the result.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import static kd.swc.hcdm.business.helper.HisDynMatchVersionHelperTest.d;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.swc.hsbp.common.model.ValidateResult;

/** K2: queries and validators of candidate salary applications (candidates.json: application 41 of candidate 1 is good). */
class CandidateSetSalApplyHelperTest {

    /**
     * Application 41, its first candsetsalperson row and that row's first persetsalrec row. Tests
     * change fields on the person and item and then pass the application, or the person, back to
     * the helpers.
     */
    private DynamicObject appl;
    private DynamicObject person;
    private DynamicObject item;

    @BeforeEach
    void load() throws Exception {
        // Resetting before loading keeps each test on the rows of candidates.json alone, without
        // changes made by an earlier test.
        Store.reset();
        Host.load("adjfile/candidates.json");
        appl = Store.load("hcdm_singlecandsetsalappl", List.of(41L)).get(0);
        person = appl.getDynamicObjectCollection("candsetsalperson").get(0);
        item = person.getDynamicObjectCollection("persetsalrec").get(0);
    }

    /**
     * A failed ValidateResult is expected to carry identical text as its message and as its data,
     * so one string checks both.
     */
    private static void fails(ValidateResult<String> result, String message) {
        assertFalse(result.isSuccess());
        assertEquals(message, result.getMessage());
        assertEquals(message, result.getData());
    }

    /**
     * Runs each lookup once over candidates 1 and 2. It fixes the key of each returned map:
     * candidate id, onboarding bill id, or a composite string key.
     */
    @Test
    void queriesAreKeyedAsNamed() {
        DynamicObject[] onBrdBills = CandidateSetSalApplyHelper.getOnBrdBillByCandidateId(Set.of(1L, 2L));
        assertEquals(2, onBrdBills.length);
        // Both candidates have onboarding bills, but only candidate 1 maps to a salary row (id
        // 21), so candidate 2 is left out of the map entirely.
        Map<Long, DynamicObject> bills = CandidateSetSalApplyHelper.getCandidateSetSalaryInfoMapByOnBrdInfos(Arrays.asList(onBrdBills));
        assertEquals(Set.of(1L), bills.keySet());
        assertEquals(21L, bills.get(1L).getLong("id"));
        assertEquals(Map.of(11L, 40L), CandidateSetSalApplyHelper.getDepEmpIdByOnBrdBillId(Set.of(11L)));
        Map<Long, DynamicObject> depTypes = CandidateSetSalApplyHelper.getAdminOrgDepartmentType(onBrdBills);
        assertEquals(88L, depTypes.get(1L).getLong("id"));
        // Candidate 2 is present in the department-type map with a null value rather than missing,
        // so callers must null-check the value and not rely on containsKey.
        assertTrue(depTypes.containsKey(2L) && depTypes.get(2L) == null);
        assertEquals(Set.of(51L, 52L), CandidateSetSalApplyHelper.getSalaryStructureByOrgId(1L));
        // Only one single application exists for candidates 1 and 2, which agrees with the
        // existence checks below: true for 1 and false for 2.
        assertEquals(1, CandidateSetSalApplyHelper.getSingleCandSetSalAppls("id", Set.of(1L, 2L)).length);
        assertTrue(CandidateSetSalApplyHelper.CheckExistedCandSetSalaryAppl(1L));
        assertFalse(CandidateSetSalApplyHelper.CheckExistedCandSetSalaryAppl(2L));
        assertTrue(CandidateSetSalApplyHelper.checkExistedOffer(900L));
        // The excess-control key joins three ids with hyphens, here 100, 51 and 7, and maps that
        // key to "1".
        assertEquals(Map.of("100-51-7", "1"), CandidateSetSalApplyHelper.getExcessControlMap(List.of(100L)));
    }

    @Test
    void effectDatesMustNotPrecedeTheSchemesFirstBsed() throws Exception {
        assertTrue(CandidateSetSalApplyHelper.checkStdScmEffectTimeAndEffectTime(appl).isSuccess());
        String overlap = "定薪生效时间段应与已选薪酬体系版本的有效时间段重叠。";
        item.set("itembsed", d("2022-12-31"));
        fails(CandidateSetSalApplyHelper.checkStdScmEffectTimeAndEffectTime(appl), overlap);
        item.set("isfromoffer", true);
        assertTrue(CandidateSetSalApplyHelper.checkStdScmEffectTimeAndEffectTime(appl).isSuccess());
        person.set("setsalaryeffdt", d("2022-12-31"));
        fails(CandidateSetSalApplyHelper.checkStdScmEffectTimeAndEffectTime(appl), overlap);
        // Switching the person to scheme 200, whose earliest bsed is empty, changes the failure to
        // the empty-date message.
        person.set("stdscmvid", 200L);
        fails(CandidateSetSalApplyHelper.checkStdScmEffectTimeAndEffectTime(appl), "薪酬体系的最早生效日期为空，请检查体系数据。");
    }

    @Test
    void schemeOnEntryIsTheObjectAndOnItemsItsVersion() {
        assertTrue(CandidateSetSalApplyHelper.checkStdScm(appl).isSuccess());
        item.set("matchedstdscmv", 100L);
        fails(CandidateSetSalApplyHelper.checkStdScm(appl), "Base pay：薪酬体系版本落存的是对象id，请调整成版本id。");
        item.set("matchedstdscmv", 201L);
        fails(CandidateSetSalApplyHelper.checkStdScm(appl), "Base pay：薪酬体系版本与薪酬体系不属于同一个对象。");
        item.set("matchedstdscmv", null);
        fails(CandidateSetSalApplyHelper.checkStdScm(appl), "Base pay：薪酬体系版本为空，没有匹配到有效的薪酬体系版本，请调整生失效日期。");
        // With version id 101 on the person row, the message has no item prefix, because it
        // concerns the entry-level field.
        person.set("stdscmvid", 101L);
        fails(CandidateSetSalApplyHelper.checkStdScm(appl), "薪酬体系落存的是版本id，请调整成对象id。");
    }

    @Test
    void itemBsedNotAfterBsledAndStructureInScheme() throws Exception {
        // Bsled 2023-02-01 passes and 2023-01-31 fails, so the item's bsed lies after 2023-01-31
        // and no later than 2023-02-01; equal dates are allowed.
        item.set("itembsled", d("2023-02-01"));
        assertTrue(CandidateSetSalApplyHelper.checkItemBsedAndBsled(appl).isSuccess());
        item.set("itembsled", d("2023-01-31"));
        fails(CandidateSetSalApplyHelper.checkItemBsedAndBsled(appl), "定调薪项目明细分录中的定薪生效日期应早于或等于失效日期。");

        // The structure check returns an empty string on success. Otherwise it returns a message
        // naming the scheme and the structure, here structure 53.
        assertEquals("", CandidateSetSalApplyHelper.validSalStructAndStdScm(person));
        person.set("salarystructure", 53L);
        assertEquals("“Scm”薪酬体系未包含“St53”薪酬结构，请调整。", CandidateSetSalApplyHelper.validSalStructAndStdScm(person));
    }

    @Test
    void enrollStatusOfTheOnboardingBill() {
        DynamicObject onBrd = Store.load("hom_onbrdinfo", List.of(11L)).get(0);
        assertTrue(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(appl, onBrd).isSuccess());
        fails(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(appl, null), "申请单SA41中的候选人Li未发现对应的入职单，请确认。");
        onBrd.set("enrollstatus", "1");
        fails(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(appl, onBrd), "申请单SA41中的候选人Li的入职单状态为“待启动入职”，无法生成候选人定薪申请单。");
        onBrd.set("enrollstatus", "4");
        fails(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(appl, onBrd), "申请单SA41中的候选人Li的入职单状态为“终止入职”，无法生成候选人定薪申请单。");
        // Candidate id 0 has no related activity, so the lookup returns null.
        assertNull(CandidateSetSalApplyHelper.getRelateActivityByCandidateId(0L));
    }
}
