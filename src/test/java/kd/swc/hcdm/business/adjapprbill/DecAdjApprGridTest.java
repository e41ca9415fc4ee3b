/*
 * Checks the detail grid of an approval bill against the grid.json fixture, which holds bill 1
 * with persons 11 (entries 111 and 112) and 12 (entry 121). Each test starts from a reset store
 * and builds the bill type from the same field configuration, 300, that createEntryAp reads. The
 * page helper sends the query parameters the bill form would send and reads the rows back out of
 * the bill's own grid entry. The tests then save, recalculate, flatten, delete and recount through
 * DecAdjApprGridHelper and DetailFlatStructureService, and read the stored persons and bill back
 * to check what was written.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.stub.DataModel;
import kd.bos.stub.Host;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;
import kd.swc.hcdm.business.adjapprbill.flatstructure.DetailFlatStructureService;

/** The approval bill's detail grid: columns (A2), read (A3), save (A4), delete (A5), range names (A9), flat rows (A13). */
class DecAdjApprGridTest {
    /**
     * Person entity type; the query parameter, the flat-structure checks and the later Store reads
     * all rely on it.
     */
    private MainEntityType personType;
    private DynamicObject bill;

    @BeforeEach
    void load() throws Exception {
        // BeforeEach runs this before every test, so persons deleted in one test are back for the
        // next.
        Store.reset();
        Host.load("adjapprbill/grid.json");
        personType = Meta.get("hcdm_adjapprperson");
        // Configuration 300 is the one gridColumnsFollowTheFieldConfiguration passes to
        // createEntryAp, so the bill type's grid entry has a property for every column that test
        // finds.
        MainEntityType billType = DecAdjApprCreateGridHelper.getBillEntityType(Meta.get("hcdm_adjapprbill"), personType, 300L);
        bill = Store.load(billType, List.of(1L)).get(0);
    }

    /** One page of grid rows, as the bill form asks for it. */
    private DynamicObjectCollection page(int offSet, int pageSize) {
        AdjApprPerQueryParam param = new AdjApprPerQueryParam();
        param.setAdjApprBillId(1L);
        param.setBillModel(new DataModel(bill));
        param.setApprPersonEntityType(personType);
        param.setEntryQFilter(DecAdjApprGridHelper.getEntryFilterQFilter(1L));
        // The tests depend on this order: newest person first, then file, then entry seq, which
        // gives 111, 112, 121.
        param.setDefaultOrderBy("updatetime desc, adjfile asc, entryentity.seq asc");
        param.setOffSet(offSet);
        param.setPageSize(pageSize);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("adjapprdetailentry");
        // Fills the rows collection passed in, which is the bill's adjapprdetailentry collection,
        // and the helper returns that collection.
        DecAdjApprGridHelper.queryBillEntryDataFromDb(param, rows);
        return rows;
    }

    /**
     * Returns null when no control has the key, which is what the missing-column assertion checks.
     */
    private static ControlAp<?> control(EntryAp ap, String key) {
        return ap.getItems().stream().filter(c -> key.equals(c.getKey())).findFirst().orElse(null);
    }

    @Test
    void gridColumnsFollowTheFieldConfiguration() {
        EntryAp ap = DecAdjApprCreateGridHelper.createEntryAp(null, 300L, personType);
        // groups in configuration order, each followed by its columns
        List<String> groups = ap.getItems().stream().filter(c -> c.getParentId() == null).map(ControlAp::getKey).collect(Collectors.toList());
        // Only controls without a parent are groups; their order is 1, 3, 5, 2, so it is not
        // sorted by key.
        assertEquals(List.of("1", "3", "5", "2"), groups);
        assertEquals("人员信息", control(ap, "1").getName().getLocaleValue());
        ControlAp<?> adjFile = control(ap, "dy_adjfile");
        assertEquals("1", adjFile.getParentId());
        assertEquals("200px", adjFile.getWidth());
        assertEquals("new", adjFile.getLock());
        assertTrue(adjFile.isMustInput());
        assertEquals("150px", control(ap, "dy_standarditem").getWidth());
        assertEquals("120px", control(ap, "dy_grade").getWidth());
        assertTrue(control(ap, "dy_grade").isHidden());
        // the core field stdscm is added when the configuration lacks it; the support columns are hidden
        assertEquals("2", control(ap, "dy_stdscm").getParentId());
        assertTrue(control(ap, "dy_presalarystd").isHidden());
        assertTrue(control(ap, "dy_employee").isHidden());
        assertEquals("new,edit,view,submit,audit", control(ap, "dy_amountstdrangedisplay").getLock());
        assertNull(control(ap, "dy_stdmiddlevalue_missing"));
        // the bill type's grid entry carries the same columns as properties
        MainEntityType billType = (MainEntityType) bill.getDataEntityType();
        // Only child controls are columns, so groups are skipped, and the key is passed as the
        // failure message.
        for (ControlAp<?> c : ap.getItems()) {
            if (c.getParentId() != null) {
                assertNotNull(billType.getAllEntities().get("adjapprdetailentry").getProperty(c.getKey()), c.getKey());
            }
        }
    }

    @Test
    void pageOfGridRowsWithDerivedColumns() {
        DynamicObjectCollection rows = page(0, 2);
        assertEquals(2, rows.size());
        // newest person first, its entries by seq; rows carry person id and entry id
        assertEquals(List.of(11L, 11L), rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        assertEquals(List.of(111L, 112L), rows.stream().map(r -> r.getLong("adjperentryid")).collect(Collectors.toList()));
        assertEquals(1, rows.get(0).getInt("seq"));
        assertEquals(0, new BigDecimal("5000").compareTo(rows.get(0).getBigDecimal("dy_amount")));
        assertEquals(71L, rows.get(0).getLong("dy_adjfile.id"));
        // grade-rank calculation: range names from the grade/rank relation, ranks joined into spans
        assertEquals("G1R1~G1R2;G2R1~G2R3", rows.get(0).getString("dy_amountstdrangedisplay"));
        // same currency as the standard: the logic amount is the amount
        assertEquals(0, new BigDecimal("5000").compareTo(rows.get(0).getBigDecimal("dy_amountlogic")));

        // Offset 2 skips person 11's two rows, so only entry 121 of the three rows is left; its
        // seq restarts at 1 within its person.
        DynamicObjectCollection second = page(2, 2);
        assertEquals(1, second.size());
        assertEquals(121L, second.get(0).getLong("adjperentryid"));
        assertEquals(1, second.get(0).getInt("seq"));
        // a stored range (positionInfo) is named from the standard's grades and ranks
        assertEquals("G1R1~G1R3", second.get(0).getString("dy_amountstdrangedisplay"));

        // totals per currency and frequency over all permitted rows: the actual amounts of an adjustment bill
        Map<String, BigDecimal> totals = DecAdjApprGridHelper.getAmountResultList(new DataModel(bill));
        // The totals map has a single key, so all permitted rows fall in one currency and
        // frequency group, and their actual amounts add up to 1300.
        assertEquals(Set.of("1_61"), totals.keySet());
        assertEquals(0, new BigDecimal("1300").compareTo(totals.get("1_61")));
    }

    @Test
    void editedRowsAreSavedIntoTheirEntries() {
        DynamicObjectCollection rows = page(0, 10);
        DynamicObject edited = rows.get(1);
        edited.set("dy_amount", new BigDecimal("900"));
        edited.set("dy_salbsed", rows.get(0).getDate("dy_salbsed"));
        // Only the edited grid row is passed in; it finds its person through id and its entry
        // through adjperentryid.
        DecAdjApprGridHelper.saveAdjApprChangedEntryRowsNew(List.of(edited));

        DynamicObject person = Store.load("hcdm_adjapprperson", List.of(11L)).get(0);
        DynamicObjectCollection entries = person.getDynamicObjectCollection("entryentity");
        assertEquals(2, entries.size());
        // Entry 112 now holds 900, and entry 111 keeps 5000. The standard item and the person's
        // file are not overwritten by the save.
        assertEquals(0, new BigDecimal("900").compareTo(entries.get(1).getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("5000").compareTo(entries.get(0).getBigDecimal("amount")));
        assertEquals(32L, entries.get(1).getLong("standarditem.id"));
        assertEquals(71L, person.getLong("adjfile.id"));
    }

    @Test
    void changingTheBillCurrencyRecalculatesTheEntries() {
        // gridType is the bill type's grid entry type, and updateEntryRowData takes it together
        // with the new currency.
        kd.bos.entity.EntityType gridType = (kd.bos.entity.EntityType) ((MainEntityType) bill.getDataEntityType()).getAllEntities().get("adjapprdetailentry");
        // same currency as the standard: the logic amount is the amount
        DecAdjApprGridHelper.updateEntryRowData(bill, gridType, null);
        DynamicObject entry = Store.load("hcdm_adjapprperson", List.of(11L)).get(0).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(0, new BigDecimal("5000").compareTo(entry.getBigDecimal("amountlogic")));
        // another currency and no rate table: the standard-related figures are cleared
        DecAdjApprGridHelper.updateEntryRowData(bill, gridType, Store.reference("bd_currency", 2L));
        entry = Store.load("hcdm_adjapprperson", List.of(11L)).get(0).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(2L, entry.getLong("currency.id"));
        // cleared (the field allows null)
        assertNull(entry.getBigDecimal("amountlogic"));
    }

    @Test
    void flatRowsAndBackWithPerEntryDifferences() {
        DetailFlatStructureService service = new DetailFlatStructureService();
        // Each person entry becomes one row: id is the entry id, and adjpersonid is the owning
        // person, in person then entry order.
        List<DynamicObject> flat = service.getAdjDetailList(List.of(11L, 12L));
        assertEquals(List.of(111L, 112L, 121L), flat.stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        assertEquals(List.of(11L, 11L, 12L), flat.stream().map(r -> r.getLong("adjpersonid")).collect(Collectors.toList()));
        assertEquals(72L, flat.get(2).getLong("adjfile.id"));
        // The second overload keeps only the listed entry ids out of the given persons.
        assertEquals(List.of(112L), service.getAdjDetailList(List.of(11L, 12L), Set.of(112L)).stream().map(r -> r.getLong("id")).collect(Collectors.toList()));

        // an entry whose head field differs from the head keeps it in adjfilevinfo and gets it back when flattened
        DynamicObject[] persons = service.loadAdjPersonObjArr(List.of(11L));
        List<DynamicObject> rows = new ArrayList<>(service.convertAdjPersonObjToFlatStructure(persons));
        rows.get(0).set("depemp", Store.reference("hrpi_depemp", 81L));
        rows.get(1).set("depemp", Store.reference("hrpi_depemp", 82L));
        // The two rows fold back into one person. Here the head takes 82 from the second row.
        DynamicObject[] back = service.convertFlatStructureToPersonObj(rows, persons);
        assertEquals(1, back.length);
        assertEquals(82L, back[0].getLong("depemp.id"));
        DynamicObjectCollection entries = back[0].getDynamicObjectCollection("entryentity");
        // The entry whose value differs from the head stores it as JSON in adjfilevinfo. The entry
        // that matches the head stores an empty string.
        assertEquals("{\"depemp\":\"81\"}", entries.get(0).getString("adjfilevinfo"));
        assertEquals("", entries.get(1).getString("adjfilevinfo"));
        // Flattening again reads adjfilevinfo back, so each row gets its own depemp.
        List<DynamicObject> again = service.convertAdjPersonObjToFlatStructure(back);
        assertEquals(List.of(81L, 82L), again.stream().map(r -> r.getLong("depemp.id")).collect(Collectors.toList()));

        // a row of a file the originals lack makes a new person with a new id
        DynamicObject newRow = (DynamicObject) service.getFlatStructureType().createInstance();
        newRow.set("adjfile", Store.reference("hcdm_adjfileinfo", 72L));
        newRow.set("amount", new BigDecimal("10"));
        // persons holds only person 11, which has file 71, so the row for file 72 cannot join it
        // and creates a second person.
        DynamicObject[] created = service.convertFlatStructureToPersonObj(List.of(rows.get(0), newRow), persons);
        assertEquals(2, created.length);
        assertTrue(created[1].getLong("id") > 0 && created[1].getLong("id") != 11L);
        assertEquals(1, created[1].getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void deletingRowsKeepsTotalAndDraftInStep() {
        // person 11 loses one of two entries and stays; person 12 loses its only entry and goes
        DecAdjApprGridHelper.deleteEntryRows(bill, "11_112,12_121");
        assertEquals(List.of(11L), Store.loadAll("hcdm_adjapprperson").stream().map(p -> p.getLong("id")).collect(Collectors.toList()));
        assertEquals(1, Store.load("hcdm_adjapprperson", List.of(11L)).get(0).getDynamicObjectCollection("entryentity").size());
        DynamicObject stored = Store.load("hcdm_adjapprbill", List.of(1L)).get(0);
        assertEquals(1, stored.getInt("totalperson"));
        // After the deletion, the stored bill has isdraft set to "1".
        assertEquals("1", stored.getString("isdraft"));
        assertEquals(1, DecAdjApprGridHelper.getAdjApprPersonCount(1L));

        // a malformed selection deletes nothing: the transaction is rolled back
        DecAdjApprGridHelper.deleteEntryRows(bill, "11");
        assertEquals(1, Store.loadAll("hcdm_adjapprperson").size());

        // Deleting by person id removes the whole person whatever entries it has, and brings the
        // total to zero.
        DecAdjApprGridHelper.deleteEntryRowsByAdjApprPerId(bill, List.of(11L));
        assertTrue(Store.loadAll("hcdm_adjapprperson").isEmpty());
        assertEquals(0, Store.load("hcdm_adjapprbill", List.of(1L)).get(0).getInt("totalperson"));
    }

    @Test
    void deletingAllRowsAndRecountingPersons() {
        // updateTotalPerson writes the number given (7) without counting. setAdjBillTotalPersonNum
        // then counts the stored persons, which gives 2.
        DecAdjApprGridHelper.updateTotalPerson(7, 1L);
        assertEquals(7, Store.load("hcdm_adjapprbill", List.of(1L)).get(0).getInt("totalperson"));
        DecAdjApprGridHelper.setAdjBillTotalPersonNum(1L);
        assertEquals(2, Store.load("hcdm_adjapprbill", List.of(1L)).get(0).getInt("totalperson"));
        DecAdjApprGridHelper.deleteAllEntryRows(1L, bill);
        assertTrue(Store.loadAll("hcdm_adjapprperson").isEmpty());
        assertEquals(0, Store.load("hcdm_adjapprbill", List.of(1L)).get(0).getInt("totalperson"));
    }

    @Test
    void gradeAndRankRangeNames() {
        // relations: grades and ranks are named in one batch; consecutive ranks make one span
        GradeAndRankNameEntity names = GradeAndRankNameHelper.getGradeAndRankNameFromMatchGradeRankRel(
                List.of("{\"901\":[911,913]}", "not json"));
        // The ranks are listed out of order but come out sorted, as two separate names rather than
        // one span.
        String rel = "{\"901\":[913,911]}";
        assertEquals("G1R1;G1R3", GradeAndRankNameHelper.formatGradeAndRankRangeName(
                com.alibaba.fastjson.JSON.toJSONString(GradeAndRankNameHelper.convertMatchGradeRankRelToAmountStdRange(rel, true, names)), names));
        // an item without ranks shows the grades only
        assertEquals("G1", GradeAndRankNameHelper.formatGradeAndRankRangeName(
                com.alibaba.fastjson.JSON.toJSONString(GradeAndRankNameHelper.convertMatchGradeRankRelToAmountStdRange(rel, false, names)), names));
        // stored ranges: grade spans of grades without ranks
        GradeAndRankNameEntity fromRange = GradeAndRankNameHelper.getGradeAndRankNameFromAmountStdRange(
                List.of("{\"positionInfoOfNotUseRank\":[{\"key\":901,\"value\":902}]}"));
        assertEquals("G1~G2", GradeAndRankNameHelper.formatGradeAndRankRangeName(
                "{\"positionInfoOfNotUseRank\":[{\"key\":901,\"value\":902}]}", fromRange));
        // Each value is parsed into a grade-to-ranks map, and the unparsable "bad" becomes an
        // empty map.
        assertEquals(Map.of(1, Map.of(901L, List.of(911L)), 2, Map.of()),
                GradeAndRankNameHelper.getGradeAndRankRangeData(Map.of(1, "{\"901\":[911]}", 2, "bad")));
    }
}
