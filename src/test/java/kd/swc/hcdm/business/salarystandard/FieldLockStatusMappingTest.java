/*
 * Tests how FieldLockStatusMapping decides whether a cell of a salary standard grid is locked. It
 * covers the static default tables reached through getDefaultLockStatusOfGroup and the instance
 * checks checkForGroupItem and checkForTabular, which pass each cell through plug-ins registered
 * for the onGetFieldLockStatus extension point. Each test starts from a reset store loaded from
 * salarystandard/std.json and ends by clearing every registered plug-in. That keeps a plug-in
 * registered in one test from changing answers in another.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEvent;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.StdCalculationMethodEntity;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/** Lock status of standard grid cells (D2); special items 41 (variable), 42 (predict), 43 (neither) come from salarystandard/std.json. */
class FieldLockStatusMappingTest {
    /**
     * Extension point key: the interface name, then the method after '#'. A plug-in registered
     * under it with HRPlugInProxyFactory takes part in every lock check made through the mapping
     * instance.
     */
    private static final String EXT_POINT = "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetFieldLockStatus";
    /**
     * Values of the seq argument: as the assertions read them, 1 selects the minimum figure of a
     * cell and 0 its salary count.
     */
    private static final int MIN = 1;
    private static final int COUNT = 0;
    /**
     * Item identity 31 is also what the plug-in in the last test matches on to decide which cells
     * it overrides.
     */
    private static final SalaryStdItemEntity STD_ITEM = item(31L, SalaryItemLabelEnum.STANDARD);
    private static final SalaryRankEntity STD_RANK = rank(21L, SalaryRankLabelEnum.STANDARD);
    /**
     * Special ranks and the total item use identities from SalaryStandardConstants, so the default
     * tables can tell them apart from ordinary ranks and items.
     */
    private static final SalaryRankEntity WIDTH = rank(SalaryStandardConstants.S_RANK_WIDTH, SalaryRankLabelEnum.SPECIAL);
    private static final SalaryRankEntity MEDIAN = rank(SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryRankLabelEnum.SPECIAL);
    private static final SalaryStdItemEntity TOTAL = item(SalaryStandardConstants.S_ITEM_TOTAL, SalaryItemLabelEnum.SPECIAL);

    @BeforeEach
    void load() throws Exception {
        // The store is reset before loading so rows from a previous test are gone before the
        // fixture is read.
        Store.reset();
        Host.load("salarystandard/std.json");
    }

    @AfterEach
    void clearPlugins() {
        // Plug-in registration is held by the factory rather than by the test instance, so it has
        // to be cleared after each test.
        HRPlugInProxyFactory.clear();
    }

    private static SalaryStdItemEntity item(long identity, SalaryItemLabelEnum label) {
        // Only the identity and the label vary between test items; the other constructor arguments
        // stay fixed.
        return new SalaryStdItemEntity(identity, 0L, label, null, 2);
    }

    private static SalaryRankEntity rank(long identity, SalaryRankLabelEnum label) {
        // The identity is passed twice, so a rank's id and identity are always equal in these
        // tests.
        return new SalaryRankEntity(identity, identity, 1, label);
    }

    private static StdCalculationMethodEntity method(CalculationMethodEnum method) {
        // The method is stored as the string of its enum code, which is why GRADE_RANK reads back
        // as "1" in the plug-in test.
        return new StdCalculationMethodEntity(1L, String.valueOf(method.getCode()));
    }

    private static SalaryStandardBaseEntity std(CalculationMethodEnum method) {
        return new SalaryStandardBaseEntity(100L, method(method));
    }

    private static Boolean lock(SalaryStdItemEntity item, SalaryRankEntity rank, int seq, CalculationMethodEnum method) {
        // A null method stays null rather than becoming a default entity, so the fallback to
        // GRADE_RANK inside the mapping is what gets tested.
        return FieldLockStatusMapping.getDefaultLockStatusOfGroup(item, rank, seq, method == null ? null : method(method));
    }

    @Test
    void groupAndTabularCellsGetTheDefaultPluginAnswer() {
        FieldLockStatusMapping mapping = FieldLockStatusMapping.getInstance();
        // With no plug-in registered, the group check returns the same answers as the static
        // tables. MEDIAN_WIDTH locks a standard cell's minimum, GRADE_RANK leaves it open, and the
        // width rank locks under GRADE_RANK.
        assertTrue(mapping.checkForGroupItem(std(CalculationMethodEnum.MEDIAN_WIDTH), STD_ITEM, STD_RANK, MIN, CalculationMethodEnum.MEDIAN_WIDTH));
        assertFalse(mapping.checkForGroupItem(std(CalculationMethodEnum.GRADE_RANK), STD_ITEM, STD_RANK, MIN, CalculationMethodEnum.GRADE_RANK));
        assertTrue(mapping.checkForGroupItem(std(CalculationMethodEnum.GRADE_RANK), STD_ITEM, WIDTH, MIN, CalculationMethodEnum.GRADE_RANK));
        // A tabular cell of a standard item comes back locked under GRADE_RANK.
        assertTrue(mapping.checkForTabular(std(CalculationMethodEnum.GRADE_RANK), STD_ITEM, MIN, CalculationMethodEnum.GRADE_RANK));
    }

    @Test
    void defaultLockTablesAndFallBacks() {
        // standard item, standard rank: only MEDIAN_WIDTH and MEDIAN_GEAR lock the minimum
        assertTrue(lock(STD_ITEM, STD_RANK, MIN, CalculationMethodEnum.MEDIAN_GEAR));
        // Under the same method the salary count of a standard cell stays open while its minimum
        // is locked.
        assertFalse(lock(STD_ITEM, STD_RANK, COUNT, CalculationMethodEnum.MEDIAN_GEAR));
        // standard item, special rank: the entered figures of each method stay open
        assertTrue(lock(STD_ITEM, MEDIAN, MIN, CalculationMethodEnum.GRADE_RANK));
        assertFalse(lock(STD_ITEM, MEDIAN, MIN, CalculationMethodEnum.MEDIAN_WIDTH));
        assertFalse(lock(STD_ITEM, WIDTH, MIN, CalculationMethodEnum.MEDIAN_WIDTH));
        // The width rank locks under MEDIAN_GEAR, although it stays open under MEDIAN_WIDTH.
        assertTrue(lock(STD_ITEM, WIDTH, MIN, CalculationMethodEnum.MEDIAN_GEAR));
        // special item, standard rank: the salary count of totals only under GRADE_RANK
        assertTrue(lock(TOTAL, STD_RANK, COUNT, CalculationMethodEnum.GRADE_RANK));
        assertTrue(lock(TOTAL, STD_RANK, MIN, CalculationMethodEnum.MEDIAN_GEAR));
        // special item, special rank
        assertTrue(lock(TOTAL, MEDIAN, MIN, CalculationMethodEnum.MEDIAN_WIDTH));
        // no calculation method reads as GRADE_RANK ("1")
        assertTrue(lock(STD_ITEM, WIDTH, MIN, null));
        // Same result as GRADE_RANK at the standard rank: unlocked.
        assertFalse(lock(STD_ITEM, STD_RANK, MIN, null));
        // no table entry: a special item's stored role decides, else unlocked
        assertFalse(lock(TOTAL, STD_RANK, COUNT, CalculationMethodEnum.MEDIAN_GEAR));
        // Item 42 is the predict item of the fixture, so it locks; the variable item 41 and item
        // 43 stay open.
        assertTrue(lock(item(42L, SalaryItemLabelEnum.SPECIAL), WIDTH, MIN, CalculationMethodEnum.GRADE_RANK));
        assertFalse(lock(item(41L, SalaryItemLabelEnum.SPECIAL), STD_RANK, MIN, CalculationMethodEnum.GRADE_RANK));
        assertFalse(lock(item(43L, SalaryItemLabelEnum.SPECIAL), STD_RANK, MIN, CalculationMethodEnum.GRADE_RANK));
        // a table entry wins over the role: item 42 is predict, but standard item rules do not apply to it
        assertTrue(lock(item(42L, SalaryItemLabelEnum.SPECIAL), STD_RANK, COUNT, CalculationMethodEnum.MEDIAN_GEAR));
        // the deprecated overload ignores its arguments
        assertFalse(FieldLockStatusMapping.getDefaultLockStatusOfGroup(STD_ITEM, WIDTH, MIN, CalculationMethodEnum.GRADE_RANK));
    }

    @Test
    void registeredPluginsSeeTheCellAndHaveTheLastWord() {
        // Events are collected in call order: index 0 is the group call and index 1 the tabular
        // call for item 31, and the calls for TOTAL follow at 2 and 3.
        List<OnGetFieldLockStatusEvent> seen = new ArrayList<>();
        HRPlugInProxyFactory.register(EXT_POINT, new IStdTableExtPlugin() {
            @Override
            public void onGetFieldLockStatus(OnGetFieldLockStatusEvent evt) {
                seen.add(evt);
                // item 31: the group grid's default answer is turned over, the tabular cell opened
                if (evt.getItemEntity().getItemIdentity() == 31L) {
                    // In the group grid the plug-in inverts the status it received; in the tabular
                    // grid the expression is always false. Under GRADE_RANK the default for item
                    // 31 is unlocked in the group grid and locked in the tabular grid, so the two
                    // checks return true and false.
                    evt.setLockStatus(evt.getGridType() == SalaryStdGridDisplayTypeEnum.GROUPITEMS && !evt.getLockStatus());
                }
            }
        });
        FieldLockStatusMapping mapping = FieldLockStatusMapping.getInstance();
        SalaryStandardBaseEntity std = std(CalculationMethodEnum.GRADE_RANK);
        assertTrue(mapping.checkForGroupItem(std, STD_ITEM, STD_RANK, MIN, CalculationMethodEnum.GRADE_RANK));
        assertFalse(mapping.checkForTabular(std, STD_ITEM, MIN, CalculationMethodEnum.GRADE_RANK));
        // where the plug-in sets nothing, the default plug-in's answer (group) or the caller's default (tabular) stays
        assertTrue(mapping.checkForGroupItem(std, TOTAL, STD_RANK, MIN, CalculationMethodEnum.MEDIAN_GEAR));
        // TOTAL is not item 31, so the plug-in only records these events and leaves their status
        // unchanged.
        assertTrue(mapping.checkForTabular(std, TOTAL, MIN, CalculationMethodEnum.GRADE_RANK));
        OnGetFieldLockStatusEvent tabular = seen.get(1);
        assertEquals(SalaryStdGridDisplayTypeEnum.TABULAR, tabular.getGridType());
        // A tabular event carries no rank, and its source is the very standard object the caller
        // passed.
        assertNull(tabular.getRankEntity());
        assertEquals(std, tabular.getSource());
        assertEquals("1", tabular.getCalcMethodEntity().getCode());
        assertEquals(SalaryStdGridDisplayTypeEnum.GROUPITEMS, seen.get(0).getGridType());
        assertEquals(STD_RANK, seen.get(0).getRankEntity());
    }
}
