package kd.swc.hcdm.business.adjapprbill;

import static kd.swc.hcdm.business.adjapprbill.CalculateUtilsTest.d;
import static kd.swc.hcdm.business.adjapprbill.CalculateUtilsTest.eq;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Host;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;
import kd.swc.hcdm.business.adjapprbill.entity.FileBeanForAddPerson;

/** A6: persons added to a bill from adjustment-file versions, every salary field filled. */
class AdjPersonPackageHelperTest {

    @BeforeEach
    void reset() throws Exception {
        Store.reset();
        Host.load("adjapprbill/calc.json");
        Host.load("adjapprbill/addperson.json");
    }

    /** Adds file version 11 to bill 3, as the add-person form does; the types are those of the form. */
    private static List<DynamicObject> add(List<FileBeanForAddPerson> beans, Map<String, List<Long>> itemMap) {
        DynamicObject bill = Store.load("hcdm_adjapprbill", List.of(3L)).get(0);
        Map<Object, DynamicObject> files = new HashMap<>();
        files.put(11L, Store.load("hcdm_adjfileinfo", List.of(11L)).get(0));
        Map<String, Object> types = new HashMap<>();
        types.put(AdjPersonPackageHelper.billEntryEntityType, Meta.get("hcdm_adjapprperson").getAllEntities().get("entryentity"));
        types.put(AdjPersonPackageHelper.stdItemPropType, Meta.get("hsbs_standarditem"));
        types.put(AdjPersonPackageHelper.coefficientPropType, Meta.get("hcdm_coefficient"));
        Map<Long, List<DynamicObject>> flat = AdjPersonPackageHelper.setDecAdjApprEntryInfo(files, beans, bill, types, itemMap, new DynamicObject[0]);
        return flat.getOrDefault(10L, new ArrayList<>());
    }

    @Test
    void addsAPersonFromAFileVersionWithEverySalaryField() {
        List<FileBeanForAddPerson> beans = new ArrayList<>();
        List<DynamicObject> rows = add(beans, null);
        assertEquals(1, beans.size());
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        // the person and the file
        assertEquals(0L, row.getLong("id"));
        assertEquals(3L, row.getLong("adjapprbill.id"));
        assertEquals("Li", row.getString("name"));
        assertEquals("E80", row.getString("number"));
        assertEquals(11L, row.getLong("adjfilevid.id"));
        assertEquals(10L, row.getLong("adjfile.id"));
        assertEquals(41L, row.getLong("stdscmvent.id"));
        assertEquals(d("2024-07-01"), row.getDate("salbsed"));
        // job level 97 on 2024-07-01 puts the person in G1, R1 to R2 of standard 500; strategy 1 takes R2
        assertEquals(500L, row.getLong("salarystd.id"));
        assertEquals("{601:[701,702]}", row.getString("salargrel"));
        assertEquals(601L, row.getLong("grade.id"));
        assertEquals(702L, row.getLong("rank.id"));
        assertEquals("1", row.getString("calctype"));
        // 1200 is the standard amount; the last adjustment was 1000 until 2024-06-30
        eq("1200", row.getBigDecimal("stdamount"));
        eq("1200", row.getBigDecimal("amount"));
        eq("1000", row.getBigDecimal("presalary"));
        assertEquals(601L, row.getLong("pregrade.id"));
        eq("200", row.getBigDecimal("actualamount"));
        eq("20", row.getBigDecimal("actualrange"));
        eq("1000", row.getBigDecimal("intervalmin"));
        eq("1200", row.getBigDecimal("intervalmax"));
        eq("109.09", row.getBigDecimal("salarypercent"));
        eq("100", row.getBigDecimal("salaryseeprate"));
        // within the grade's range
        assertEquals("0", row.getString("overstandardtype"));
    }

    @Test
    void payItemsOutsideTheBillOrTheChosenItems() {
        // the bill's items do not include the file's item: the person comes without a pay item
        Store.sql("UPDATE t_hcdm_adjapprbill SET fstditem = ? WHERE fid = ?", "99", 3L);
        List<DynamicObject> rows = add(new ArrayList<>(), null);
        assertEquals(1, rows.size());
        assertEquals("Li", rows.get(0).getString("name"));
        assertNull(rows.get(0).get("standarditem"));
        assertNull(rows.get(0).get("salarystd"));
        // items chosen when creating the task: no row for a version whose items were not chosen
        assertTrue(add(new ArrayList<>(), Map.of("stdItemChange", List.of(99L))).isEmpty());
    }
}
