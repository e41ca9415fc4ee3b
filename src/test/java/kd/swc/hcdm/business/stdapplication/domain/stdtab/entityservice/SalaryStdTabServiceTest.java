/*
 * Checks SalaryStdTabService against the salarystandard fixture: whole-standard loads by id, loads
 * that drop one named entry, conversion of item entries into SalaryStdItemEntity, and version
 * queries with their filters and order. Each test reloads the fixture right after Store.reset, so
 * what one test reads cannot depend on another.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;

/** Standard table loads from the stand-in (salarystandard/std.json: standard 100 with versions 101-104, standard 200). */
class SalaryStdTabServiceTest {
    private final SalaryStdTabService service = new SalaryStdTabService();

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("salarystandard/std.json");
    }

    /**
     * Keeps the array's order, so the version tests check the sort as well as which ids come back.
     */
    private static List<Long> ids(DynamicObject[] objs) {
        return Arrays.stream(objs).map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void loadsWholeStandardsAndStripsChosenEntries() {
        // Id 999 is not in the fixture and gets no key at all, while version 101 is loaded by its
        // own id next to standard 100.
        Map<Long, DynamicObject> whole = service.queryStdObj(Set.of(100L, 101L, 999L));
        assertEquals(Set.of(100L, 101L), whole.keySet());
        DynamicObject std = whole.get(100L);
        assertEquals("Broadband", std.getString("name"));
        assertEquals(4, std.getDynamicObjectCollection("salarystditem").size());
        assertEquals("all", std.getDynamicObjectCollection("contrastsumdata").get(0).getString("sumdata"));

        // Dropping contrastsumdata leaves the other entries loaded: still four salarystditem rows,
        // and the first salarystddata_a row points at item 31.
        DynamicObject stripped = service.queryStdObjWithIgnore(Set.of(100L), "contrastsumdata").get(100L);
        assertFalse(stripped.containsProperty("contrastsumdata"));
        assertEquals(4, stripped.getDynamicObjectCollection("salarystditem").size());
        assertEquals(31L, stripped.getDynamicObjectCollection("salarystddata_a").get(0).getLong("salarystditemid_a"));
        // the type kept in the metadata cache still has the entry
        assertTrue(service.queryStdObj(Set.of(100L)).get(100L).containsProperty("contrastsumdata"));

        Map<Long, List<SalaryStdItemEntity>> items = service.queryStdItemEntry(Set.of(100L, 101L));
        SalaryStdItemEntity first = items.get(101L).get(1);
        // The scale is cast to long because this List.of holds Objects and an Integer 0 would not
        // equal the expected 0L; the second item of version 101 gives identity 32, scale 0, salary
        // item 502 and label STANDARD.
        assertEquals(List.of(32L, 0L, 502L, SalaryItemLabelEnum.STANDARD),
                List.of(first.getItemIdentity(), (long) first.getScale(), first.getSalaryItemId(), first.getItemLabel()));
        assertEquals(VarPredictItemType.variable, items.get(100L).get(1).getVarPredictItemType());
    }

    @Test
    void versionQueriesKeepVersionRowsSortedByBsed() {
        // current row 100, disabled 103 and datastatus -1 (104) are left out; 102 (2023) sorts before 101 (2024)
        assertEquals(List.of(102L, 101L), ids(service.queryVersionObjs(List.of(100L))));
        // by version id: no enable or datastatus filter, but the current row 200 is still no version
        assertEquals(List.of(104L, 103L, 101L), ids(service.queryVersionObjsWithVid(Set.of(101L, 103L, 104L, 200L))));
        // The second argument lists the fields to select; the single row for version 101 carries
        // boid 100, the standard it belongs to.
        DynamicObject[] one = service.queryById(101L, "id, boid, sourcevid");
        assertEquals(1, one.length);
        assertEquals(100L, one[0].getLong("boid"));
    }
}
