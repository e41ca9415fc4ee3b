package kd.swc.hcdm.business.candidatesetsalaryappl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.swc.hcdm.common.utils.GlobalParam;

/** K3: application 41 of matchprop/match.json (candidate 1, job 90, level 98, workplace 93) matched for items 500 and 501. */
class CandSetSalApplyMatchGradeHelperTest {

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
    void fillsTheMatchedTableGradeRankAndAmount() {
        DynamicObject appl = Store.load("hcdm_singlecandsetsalappl", List.of(41L)).get(0);
        CandSetSalApplyMatchGradeHelper.matchStdTable(List.of(appl), Set.of());
        List<DynamicObject> items = appl.getDynamicObjectCollection("candsetsalperson").get(0).getDynamicObjectCollection("persetsalrec");
        DynamicObject item = items.get(0);
        // rows 1 and 2 met, strategy 1: G2 (6012) / R1 (6021); cell 1500 x coefficient 1.1 of workplace 93
        assertEquals(601L, item.getLong("salarystd.id"));
        assertEquals(701L, item.getLong("coefficient.id"));
        assertEquals("{6011:[6021,6022],6012:[6021]}", item.getString("salarel"));
        assertEquals(6012L, item.getLong("grade.id"));
        assertEquals(6021L, item.getLong("rank.id"));
        assertEquals(new BigDecimal("1650.00"), item.getBigDecimal("amount"));
        // 1650 of the grade's middle 1815, at its minimum 1650 (max 1980); within the standard
        assertEquals(new BigDecimal("90.91"), item.getBigDecimal("salarypercent"));
        assertEquals(0, item.getBigDecimal("salaryseeprate").signum());
        assertEquals("0", item.getString("overstandardtype"));
        // item 501 has no standard table in the scheme: left as it was
        assertEquals(0L, items.get(1).getLong("salarystd.id"));

        // an item taken from the offer keeps its amount and currency
        item.set("isfromoffer", true);
        item.set("amount", new BigDecimal("1815"));
        item.set("currency", null);
        CandSetSalApplyMatchGradeHelper.matchStdTable(List.of(appl), Set.of(1L));
        assertEquals(new BigDecimal("1815"), item.getBigDecimal("amount"));
        assertEquals(0, new BigDecimal("100").compareTo(item.getBigDecimal("salarypercent")));
        assertEquals(0L, item.getLong("currency.id"));
    }
}
