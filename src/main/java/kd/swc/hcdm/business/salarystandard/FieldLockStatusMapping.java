/*
 * Decides whether a cell of a salary standard grid is locked against editing. Four static tables,
 * filled once in the static initializer, hold the cells that are locked by default.
 * getDefaultLockStatusOfGroup picks one table by whether the item and the rank are standard or
 * special. It builds a dash-joined key from identities, field sequence and calculation-method
 * code, then falls back to the item's variable/predict type and finally to false.
 * checkForGroupItem and checkForTabular instead fill an OnGetFieldLockStatusEvent, pass it through
 * the extension-plugin proxy, and return whatever lock status the plugins leave on the event.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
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
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
 * 字段锁定状态映射与查询
 */
public class FieldLockStatusMapping {
    // 插件代理对象
    private HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(
            new DefaultStdTableExtPlugin(),
            IStdTableExtPlugin.class,
            "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetFieldLockStatus",
            null);
    // 【标准薪酬项目】【标准职级】，按（序号-计算方式）定位
    private static Map<String, Boolean> stdItemRankLockOfGroup = new HashMap<>();
    // 【标准薪酬项目】【特殊职级】，按（职级标识-序号-计算方式）定位
    private static Map<String, Boolean> stdItemSpRankLockOfGroup = new HashMap<>();
    // 【特殊薪酬项目】【标准职级】，按（项目标识-序号-计算方式）定位
    private static Map<String, Boolean> spItemStdRankLockOfGroup = new HashMap<>();
    // 【特殊薪酬项目】【特殊职级】，按（项目标识-职级标识-序号-计算方式）定位
    private static Map<String, Boolean> spItemSpRankLockOfGroup = new HashMap<>();

    /**
     * Key layouts shared by the static initializer and the lookups: integer parts use %d and the
     * calculation-method code comes last as %s, so seq 5 with code "2" gives "5-2". Puts and gets
     * must use the same format and argument order, or lookups silently miss.
     */
    private static final String TWO_KEY_FORMAT = "%d-%s";
    /**
     * Three-part key: an identity, then seq, then code, e.g. identity 7, seq 5, code "2" gives
     * "7-5-2"; the identity is a rank identity in one table and an item identity in another.
     */
    private static final String THREE_KEY_FORMAT = "%d-%d-%s";
    private static final String FOUR_KEY_FORMAT = "%d-%d-%d-%s";


    static {
        // 【标准薪酬项目】【特殊职级】
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        // Every entry maps to true. A cell absent from these tables is not unlocked here; it falls
        // through to the later fallbacks in getDefaultLockStatusOfGroup.
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_WIDTH, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_OVERLAP, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_ISOMETRIC, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        // From here the MEDIAN_WIDTH set omits S_RANK_MEDIANVALUE and S_RANK_WIDTH, and the
        // MEDIAN_GEAR set below omits S_RANK_MEDIANVALUE and S_RANK_GEARDIFFERENCE. All
        // special-rank entries are at MIN_SEQ only.
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_OVERLAP, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_ISOMETRIC, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_WIDTH, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_OVERLAP, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true);
        stdItemSpRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_RANK_ISOMETRIC, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true);

        // 【标准薪酬项目】【标准职级】
        stdItemRankLockOfGroup.put(String.format(TWO_KEY_FORMAT,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true);
        // Standard items on standard ranks have MIN_SEQ preset only under MEDIAN_WIDTH and
        // MEDIAN_GEAR. GRADE_RANK has no entry, so those cells come out unlocked in this mapping.
        stdItemRankLockOfGroup.put(String.format(TWO_KEY_FORMAT,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true);

        // 【特殊薪酬项目】【标准职级】
        spItemStdRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        // Here the first key part is an item identity, and SALARY_COUNT_SEQ is also locked, but
        // only under GRADE_RANK.
        spItemStdRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        spItemStdRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true);
        spItemStdRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true);
        spItemStdRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        spItemStdRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        spItemStdRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true);
        spItemStdRankLockOfGroup.put(String.format(THREE_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true);

        // 【特殊薪酬项目】【特殊职级】
        spItemSpRankLockOfGroup.put(String.format(FOUR_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        // Keys for a special item on a special rank combine both identities; only the
        // S_RANK_MEDIANVALUE rank is preset, once for each of the three calculation methods.
        spItemSpRankLockOfGroup.put(String.format(FOUR_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true);
        spItemSpRankLockOfGroup.put(String.format(FOUR_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true);

        spItemSpRankLockOfGroup.put(String.format(FOUR_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true);
        spItemSpRankLockOfGroup.put(String.format(FOUR_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true);
        spItemSpRankLockOfGroup.put(String.format(FOUR_KEY_FORMAT,
                SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true);
    }

    /**
     * Returns a fresh instance on every call, so each caller gets its own plugin proxy field
     * rather than a shared one.
     */
    public static FieldLockStatusMapping getInstance() {
        return new FieldLockStatusMapping();
    }

    /**
     * 对应生成数据表格（组表）
     *
     * @param stdBaseEntity 标准实体
     * @param item          薪酬项目
     * @param rank          职级
     * @param seq           字段序号
     * @return 插件设置的锁定状态，未设置时为 null
     */
    public Boolean checkForGroupItem(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, int seq,
                                     CalculationMethodEnum calcMethod) {
        // Stays null when no plugin sets a lock status, leaving the caller to choose its own
        // default, unlike checkForTabular, which starts from true.
        Boolean status = null;

        OnGetFieldLockStatusEvent evt = new OnGetFieldLockStatusEvent(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(item);
        evt.setRankEntity(rank);
        evt.setSeq(seq);
        evt.setCalculationMethod(calcMethod);
        // Requires a non-null stdBaseEntity; its calculation-method entity is copied onto the
        // event so plugins can inspect it.
        evt.setCalcMethodEntity(stdBaseEntity.getCalcMethodEntity());
        // Tags the event with the group-item grid, so one plugin handler can tell this call from
        // the tabular one.
        evt.setGridType(SalaryStdGridDisplayTypeEnum.GROUPITEMS);
        // The lambda's return value is ignored. Plugins report only by setting the lock status on
        // the shared event object, which is read back after the call.
        proxy.callAfter(plugin -> {
            plugin.onGetFieldLockStatus(evt);
            return null;
        });

        if (evt.getLockStatus() != null) {
            status = evt.getLockStatus();
        }

        return status;
    }

    /**
     * 获取表格锁定状态。
     *
     * @param item 项目
     * @param rank 职级
     * @param seq  字段序号
     * @return 始终为 false
     */
    @Deprecated
    public static Boolean getDefaultLockStatusOfGroup(SalaryStdItemEntity item, SalaryRankEntity rank, int seq, CalculationMethodEnum calcMethod) {
        // Ignores every argument; the StdCalculationMethodEntity overload below holds the real
        // lookup.
        return false;
    }

    /**
     * Resolution order: an explicit table entry wins, then for special items the variable/predict
     * type, then false, so the result is never null. item and rank must carry non-null labels,
     * since equals is called on them.
     */
    public static Boolean getDefaultLockStatusOfGroup(SalaryStdItemEntity item, SalaryRankEntity rank, int seq, StdCalculationMethodEntity calcMethod) {

        SalaryItemLabelEnum itemLabel = item.getItemLabel();
        SalaryRankLabelEnum rankLabel = rank.getRankLabel();
        // With no calculation-method entity, the code falls back to "1", so keys are still built
        // and matched against that code.
        String code = "1";
        if (calcMethod != null) {
            code = calcMethod.getCode();
        }
        Boolean status = null;
        // Table choice: standard item on standard rank uses the two-part key. A standard item on a
        // special rank keys by rank identity, a special item on a standard rank keys by item
        // identity, and both special uses both identities.
        if (itemLabel.equals(SalaryItemLabelEnum.STANDARD)) {
            if (rankLabel.equals(SalaryRankLabelEnum.STANDARD)) {
                status = stdItemRankLockOfGroup.get(String.format(TWO_KEY_FORMAT, seq, code));
            } else {
                status = stdItemSpRankLockOfGroup.get(String.format(THREE_KEY_FORMAT, rank.getRankIdentity(), seq, code));
            }
        } else if (rankLabel.equals(SalaryRankLabelEnum.STANDARD)) {
            status = spItemStdRankLockOfGroup.get(String.format(THREE_KEY_FORMAT, item.getItemIdentity(), seq, code));
        } else {
            status = spItemSpRankLockOfGroup.get(String.format(FOUR_KEY_FORMAT, item.getItemIdentity(), rank.getRankIdentity(), seq, code));
        }
        // Reached with a value only when no table entry matched, so a preset true for S_ITEM_TOTAL
        // or S_ITEM_FIXEDSALARYTOTAL is never overridden by the item type.
        if (status == null && SalaryItemLabelEnum.SPECIAL.equals(itemLabel)) {
            // Looked up by item identity; a type other than predict or variable leaves status null
            // here.
            VarPredictItemType varPredictItemType = SalaryStdItemHelper.getVarPredictItemTypeById(item.getItemIdentity());
            if (VarPredictItemType.predict == varPredictItemType) {
                // 预测变量固定
                status = true;
            }
            if (VarPredictItemType.variable == varPredictItemType) {
                // 自变量可编辑
                status = false;
            }
        }
        // Any cell with no table entry and no deciding item type, including every unmatched
        // standard item, ends up unlocked.
        if (status == null) {
            status = false;
        }
        return status;
    }

    /**
     * 检查锁定对应生成数据表格。（表格）
     *
     * @param stdBaseEntity 标准实体
     * @param item          薪酬项目
     * @param seq           字段序号
     * @return 插件设置的锁定状态，未设置时为 true
     */
    public Boolean checkForTabular(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, int seq,
                                   CalculationMethodEnum calcMethod) {
        // Starts locked: in the tabular grid a field stays locked unless a plugin explicitly sets
        // false.
        Boolean status = true;

        OnGetFieldLockStatusEvent evt = new OnGetFieldLockStatusEvent(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(item);
        // No rank is set on this event, since the tabular grid is addressed by item and seq only.
        evt.setSeq(seq);
        evt.setCalculationMethod(calcMethod);
        evt.setCalcMethodEntity(stdBaseEntity.getCalcMethodEntity());
        evt.setGridType(SalaryStdGridDisplayTypeEnum.TABULAR);
        // Same plugin call as in checkForGroupItem; only the TABULAR grid type and the absent rank
        // differ.
        proxy.callAfter(plugin -> {
            plugin.onGetFieldLockStatus(evt);
            return null;
        });

        // A null lock status from the plugins keeps the true default instead of clearing it.
        if (evt.getLockStatus() != null) {
            status = evt.getLockStatus();
        }
        return status;
    }

}
