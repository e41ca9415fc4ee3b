/*
 * Drives the onboarding-to-application push and the fill-from-onboarding step on the schemes of
 * match.json plus the records of onbrd.json, reloaded before each test. pushToCandSetSalAppl takes
 * onboarding ids mapped to activity ids and returns one result map per entry, in input order,
 * holding onbrdinfoid, success and either candsetsalapplid or message. generateFullCandSetSalAppl
 * fills an application's org, department, scheme versions and item rows, and ends with the same
 * standard-table match whose figures the matching test fixes. The batch-match global parameter is
 * removed after each test so no value under that key reaches the next one.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.swc.hcdm.common.utils.GlobalParam;

/**
 * K1: onboarding records of candidatesetsalaryappl/onbrd.json, 201 (with open application 51), 202 (its application 52
 * is closed) and 203 (missing), on the schemes and standards of matchprop/match.json.
 */
class OnBrdInfoPushToCandSetSalApplServiceTest {

    @BeforeEach
    void load() throws Exception {
        // Both files go into one reset store, because the onboarding rows refer to schemes and
        // standards that only match.json defines.
        Store.reset();
        Host.load("matchprop/match.json");
        Host.load("candidatesetsalaryappl/onbrd.json");
    }

    @AfterEach
    void clear() {
        GlobalParam.remove("batchMatchStdTableWithAdjFile");
    }

    @Test
    void pushesOnboardingRecordsToApplications() {
        // A LinkedHashMap keeps 201, 202 and 203 in this order, and the index-based checks on the
        // result list below depend on that order.
        Map<Long, Long> onBrdToAct = new LinkedHashMap<>();
        onBrdToAct.put(201L, 301L);
        onBrdToAct.put(202L, 302L);
        onBrdToAct.put(203L, 303L);
        List<Map<String, Object>> result = OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onBrdToAct);
        // 201: its open application 51 gets the activity; 202: a new application through the conversion rule; 203: no source
        assertEquals(3, result.size());
        // Record 201 already has open application 51, so that bill is reused and gets activity 301
        // in candsetsalact; no new bill is made for it.
        assertEquals(List.of(201L, true, 51L), List.of(result.get(0).get("onbrdinfoid"), result.get(0).get("success"), result.get(0).get("candsetsalapplid")));
        assertEquals(301L, Store.load("hcdm_singlecandsetsalappl", List.of(51L)).get(0).getLong("candsetsalact.id"));
        // The new bill's id for 202 is known only from the result. It is loaded by that id and
        // checked for status A and a person row pointing back to record 202.
        Object newId = result.get(1).get("candsetsalapplid");
        DynamicObject pushed = Store.load("hcdm_singlecandsetsalappl", List.of(newId)).get(0);
        assertEquals(List.of(true, "A", 202L), List.of(result.get(1).get("success"), pushed.getString("billstatus"),
                pushed.getDynamicObjectCollection("candsetsalperson").get(0).getLong("onbrdinfo")));
        // A missing source record gives success false with a message naming its id. The entries
        // before it are still pushed.
        assertEquals(List.of(false, "source bill 203 not found"), List.of(result.get(2).get("success"), result.get(2).get("message")));
        // An empty input map returns null, not an empty list.
        assertNull(OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(Map.of()));
    }

    @Test
    void fillsAnApplicationFromItsOnboardingRecord() {
        DynamicObject appl = Store.load("hcdm_singlecandsetsalappl", List.of(51L)).get(0);
        // The helper fills the application object in place, so the same appl reference is
        // inspected afterwards.
        OnBrdInfoPushToCandSetSalApplService.generateFullCandSetSalAppl(new HashMap<>(Map.of(51L, appl)));
        // the HR unit serving admin org 80; the only scheme of structure 400 and its version on 2023-06-01
        assertTrue(appl.getBoolean("isbotp"));
        assertEquals(1L, appl.getLong("org.id"));
        DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").get(0);
        // The person gets scheme version 300 while item 500 gets 301, so the entry version and the
        // item versions are filled separately.
        assertEquals(300L, person.getLong("stdscmvid.id"));
        assertEquals(80L, person.getLong("department.id"));
        DynamicObjectCollection items = person.getDynamicObjectCollection("persetsalrec");
        // One item row is created per standard item, 500 then 501.
        assertEquals(List.of(500L, 501L), List.of(items.get(0).getLong("standarditem.id"), items.get(1).getLong("standarditem.id")));
        assertEquals(301L, items.get(0).getLong("matchedstdscmv.id"));
        // then matched as K3: G2/R1 of version 601, 1500 x coefficient 1.1
        assertEquals(601L, items.get(0).getLong("salarystd.id"));
        assertEquals(6012L, items.get(0).getLong("grade.id"));
        // compareTo ignores scale, so 1650 equals the 1650.00 that the matching test expects.
        assertEquals(0, new BigDecimal("1650").compareTo(items.get(0).getBigDecimal("amount")));
    }
}
