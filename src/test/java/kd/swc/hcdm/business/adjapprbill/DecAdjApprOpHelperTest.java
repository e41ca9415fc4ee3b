/*
 * Checks how DecAdjApprOpHelper completes and recalculates saved flat rows, and how it finds
 * persons whose stored exchange rate differs from the rate table. The rows come from
 * CalculateUtilsTest's row builder and are passed in a map keyed by 10L, the file they carry. Bill
 * 1 is an adjustment bill and bill 2 a decision bill, both from opbill.json. How much is
 * recalculated depends on the bill type and on the operation name given as the second argument.
 */
package kd.swc.hcdm.business.adjapprbill;

import static kd.swc.hcdm.business.adjapprbill.CalculateUtilsTest.d;
import static kd.swc.hcdm.business.adjapprbill.CalculateUtilsTest.eq;
import static kd.swc.hcdm.business.adjapprbill.CalculateUtilsTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Host;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;

/** A8: derived fields supplied and recalculated on saved rows; rows with stale exchange rates; last adjustment. */
class DecAdjApprOpHelperTest {

    @BeforeEach
    void reset() throws Exception {
        Store.reset();
        Host.load("adjapprbill/calc.json");
        // opbill.json is loaded after calc.json, on top of the same reset store.
        Host.load("adjapprbill/opbill.json");
    }

    /**
     * Puts every row under key 10L, the same value as the rows' adjfile, in a mutable list.
     */
    private static Map<Long, List<DynamicObject>> flat(DynamicObject... rows) {
        Map<Long, List<DynamicObject>> flat = new LinkedHashMap<>();
        flat.put(10L, new ArrayList<>(List.of(rows)));
        return flat;
    }

    @Test
    void adjustmentBillTakesTheLastAdjustmentAndRecalculates() {
        // bill 1 is an adjustment; file 10 had 1000 CNY on item 31 (grade G1, rank R1) until 2024-06-30
        DynamicObject byAmount = row("adjapprbill", 1L, "adjfile", 10L, "adjfilevent", 10L, "calctype", "3", "standarditem", 31L,
                "salarystd", 500L, "salbsed", d("2024-07-01"), "actualamount", "100.0",
                "ismatchgraderank", "1", "matchstrategy", "1", "salargrel", "{\"601\":[701,702],\"602\":[701,702]}");
        DynamicObject gradeRank = row("adjapprbill", 1L, "adjfile", 10L, "adjfilevent", 10L, "calctype", "1", "standarditem", 31L,
                "salarystd", 500L, "grade", 602L, "rank", 701L, "currency", 2L, "ismatchgraderank", "1");
        // A null operation still recalculates both rows, because bill 1 is an adjustment bill.
        DecAdjApprOpHelper.supplyAndCalculateRelaInfo(flat(byAmount, gradeRank), null);

        // The pre-adjustment salary, grade, rank and range are taken from file 10's last
        // adjustment.
        eq("1000", byAmount.getBigDecimal("presalary"));
        assertEquals(601L, byAmount.getLong("pregrade.id"));
        assertEquals(701L, byAmount.getLong("prerank.id"));
        assertEquals("{\"601\":[701]}", byAmount.getString("preamountstdrange"));
        eq("90", byAmount.getBigDecimal("presalarypercent"));
        // bill currency and effective date supplied; 1000 + 100 is 10 percent and falls in G1
        assertEquals(1L, byAmount.getLong("currency.id"));
        assertEquals(d("2024-07-01"), byAmount.getDate("salbsed"));
        // Calctype 3 adds the entered actual amount to the last salary: 1000 + 100 = 1100.
        // actualrange is 100 / 1000, or 10 percent.
        eq("1100", byAmount.getBigDecimal("amount"));
        eq("10", byAmount.getBigDecimal("actualrange"));
        assertEquals(601L, byAmount.getLong("grade.id"));
        assertEquals(702L, byAmount.getLong("rank.id"));
        eq("100", byAmount.getBigDecimal("salarypercent"));

        // grade G2 rank R1 is 1500 CNY, 187.50 USD at 8; the last 1000 CNY is 125 USD
        eq("1500", gradeRank.getBigDecimal("stdamount"));
        // The grade-rank amount is converted into the row currency: 1500 CNY / 8 = 187.5 USD.
        eq("187.5", gradeRank.getBigDecimal("amount"));
        eq("8", gradeRank.getBigDecimal("exratevalue"));
        // 1000 CNY / 8 = 125 USD, so the actual amount is 187.5 - 125 = 62.5, and the range is
        // 62.5 / 125 = 50 percent.
        eq("62.5", gradeRank.getBigDecimal("actualamount"));
        eq("50", gradeRank.getBigDecimal("actualrange"));
        eq("187.5", gradeRank.getBigDecimal("intervalmin"));
        eq("0", gradeRank.getBigDecimal("salaryseeprate"));
    }

    @Test
    void decisionBillRecalculatesOnlyForAnImport() {
        // bill 2 is a decision: an import fills the standard amount of grade and rank in the row currency
        DynamicObject imported = row("adjapprbill", 2L, "adjfile", 10L, "adjfilevent", 10L, "calctype", "1", "standarditem", 31L,
                "salarystd", 500L, "grade", 601L, "rank", 702L, "currency", 2L);
        // On bill 2, only the "excelImport" operation triggers the recalculation: grade 601 rank
        // 702 at rate 8 gives 150, with the interval 125 to 150.
        DecAdjApprOpHelper.supplyAndCalculateRelaInfo(flat(imported), "excelImport");
        eq("150", imported.getBigDecimal("amount"));
        eq("125", imported.getBigDecimal("intervalmin"));
        eq("150", imported.getBigDecimal("intervalmax"));
        eq("8", imported.getBigDecimal("exratevalue"));
        // any other call only supplies the defaults
        DynamicObject saved = row("adjapprbill", 2L, "adjfile", 10L, "adjfilevent", 10L, "calctype", "1", "standarditem", 31L,
                "salarystd", 500L, "grade", 601L, "rank", 702L);
        // With "save", the currency and effective date are filled from the bill, but the amount is
        // left empty.
        DecAdjApprOpHelper.supplyAndCalculateRelaInfo(flat(saved), "save");
        assertEquals(1L, saved.getLong("currency.id"));
        assertEquals(d("2024-07-01"), saved.getDate("salbsed"));
        assertNull(saved.getBigDecimal("amount"));
        // rows of no stored bill are left alone
        DynamicObject orphan = row("adjapprbill", 3L, "adjfile", 10L, "calctype", "1");
        // Bill 3 is not stored, so even an import leaves the row untouched.
        DecAdjApprOpHelper.supplyAndCalculateRelaInfo(flat(orphan), "excelImport");
        assertNull(orphan.get("currency"));
    }

    /**
     * Each Object[] is one entry: pre currency, currency, and rate as text. A null rate stays
     * null.
     */
    private static DynamicObject person(String number, Object[]... entries) {
        DynamicObject person = new DynamicObject(Meta.get("hcdm_adjapprperson"));
        person.set("id", Long.parseLong(number));
        DynamicObjectCollection rows = person.getDynamicObjectCollection("entryentity");
        for (Object[] entry : entries) {
            DynamicObject row = rows.addNew();
            row.set("salarystd", 500L);
            row.set("precurrency", entry[0]);
            row.set("currency", entry[1]);
            row.set("exratevalue", entry[2] == null ? null : new BigDecimal(entry[2].toString()));
        }
        return person;
    }

    @Test
    void personsWhoseStoredRateNoLongerMatchesTheRateTable() {
        DynamicObject bill = Store.load("hcdm_adjapprbill", List.of(1L)).get(0);
        // from USD (pre) into CNY the table now says 7
        DynamicObject stale = person("1", new Object[]{2L, 1L, "7"}, new Object[]{2L, 1L, "6.5"});
        DynamicObject current = person("2", new Object[]{2L, 1L, "7"});
        // no pre currency: the standard's (CNY) counts, so one currency needs no rate
        DynamicObject sameCurrency = person("3", new Object[]{null, 1L, "3"});
        // An entry without a stored rate is not compared, so person 4 is not reported.
        DynamicObject noRate = person("4", new Object[]{2L, 1L, null});
        // For an adjustment, the rate is looked up from the pre currency (or the standard's, if
        // none) into the row currency. Only person 1 is returned.
        DynamicObjectCollection changed = DecAdjApprOpHelper.getExRateChangedRowFromDb(bill, AdjAttributionType.ADJATTRTYPE,
                new DynamicObject[]{stale, current, sameCurrency, noRate});
        assertEquals(1, changed.size());
        assertEquals(1L, changed.get(0).getLong("id"));
        // a decision converts from the standard's currency: CNY into USD is 8 (person 5 holds 7)
        DynamicObject decision = person("5", new Object[]{1L, 2L, "7"});
        // Person 6 holds the table rate of 8, so only person 5 is reported.
        assertEquals(1, DecAdjApprOpHelper.getExRateChangedRowFromDb(bill, AdjAttributionType.DECATTRTYPE,
                new DynamicObject[]{decision, person("6", new Object[]{1L, 2L, "8"})}).size());
        // a bill without rate date looks nothing up
        bill.set("exchangeratedate", null);
        assertTrue(DecAdjApprOpHelper.getExRateChangedRowFromDb(bill, AdjAttributionType.ADJATTRTYPE,
                new DynamicObject[]{stale}).isEmpty());
    }
}
