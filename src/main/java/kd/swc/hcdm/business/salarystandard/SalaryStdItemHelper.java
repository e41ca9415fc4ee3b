/*
 * Items of a salary standard: grouped by identity, the standard ones picked out, those of one
 * variable/predict role found, grouped by salary item, and the item entries of stored standards
 * (hcdm_salarystandard, entry salarystditem, with their rank flag) read as item entities.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class SalaryStdItemHelper {
    private static final String ENTITY_NUMBER = "hcdm_salarystandard";
    private static final String ITEM_ENTRY = "salarystditem";

    /** Item identity (the item's id within its standard) to item, in list order. */
    public static Map<Long, SalaryStdItemEntity> groupById(List<SalaryStdItemEntity> items) {
        Map<Long, SalaryStdItemEntity> map = new LinkedHashMap<>();
        if (items != null) {
            items.forEach(item -> map.put(item.getItemIdentity(), item));
        }
        return map;
    }

    /** The standard items (not the special ones), in list order. */
    public static List<SalaryStdItemEntity> fetchStandardItem(List<SalaryStdItemEntity> items) {
        if (items == null) {
            return new ArrayList<>();
        }
        return items.stream().filter(item -> SalaryItemLabelEnum.STANDARD == item.getItemLabel()).collect(Collectors.toList());
    }

    /** The identities of the standard items, in list order. */
    public static List<Long> fetchStandardItemIdentity(List<SalaryStdItemEntity> items) {
        return fetchStandardItem(items).stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toList());
    }

    /** The identities of the items of this variable/predict role, in list order. */
    public static List<Long> fetchItemIdByVarPredictType(List<SalaryStdItemEntity> items, VarPredictItemType type) {
        if (items == null) {
            return new ArrayList<>();
        }
        return items.stream().filter(item -> type == item.getVarPredictItemType())
                .map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toList());
    }

    /** The variable/predict role stored for the item of this identity, or null when none is stored. */
    public static VarPredictItemType getVarPredictItemTypeById(Long itemIdentity) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);
        DynamicObjectCollection rows = helper.queryOriginalCollection(ITEM_ENTRY + ".varpredicttype as varpredicttype",
                new QFilter(ITEM_ENTRY + ".itemidentity", "=", itemIdentity).toArray());
        for (DynamicObject row : rows) {
            VarPredictItemType type = VarPredictItemType.getByCode(row.getString("varpredicttype"));
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    /** Standard id to its items, in entry order; ids with no stored standard get no entry. */
    public static Map<Long, List<SalaryStdItemEntity>> queryItemEntities(Set<Long> stdIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);
        DynamicObject[] stdObjs = helper.loadDynamicObjectArray(stdIds.toArray());
        Map<Long, List<SalaryStdItemEntity>> result = new LinkedHashMap<>();
        for (DynamicObject stdObj : stdObjs) {
            List<SalaryStdItemEntity> items = new ArrayList<>();
            for (DynamicObject row : stdObj.getDynamicObjectCollection(ITEM_ENTRY)) {
                SalaryStdItemEntity item = new SalaryStdItemEntity(row.getLong("itemidentity"), row.getLong("salaryitem"),
                        SalaryItemLabelEnum.getByCode(row.getString("itemlabel")),
                        VarPredictItemType.getByCode(row.getString("varpredicttype")), row.getInt("scale"));
                String useRank = row.getString("isusesalaryrank");
                item.setItemIsUseSalaryRank(useRank == null || useRank.isEmpty() ? 0 : Integer.parseInt(useRank));
                items.add(item);
            }
            result.put(stdObj.getLong("id"), items);
        }
        return result;
    }

    /** The identities of all items, in list order. */
    public static List<Long> getAllItemIdentities(List<SalaryStdItemEntity> items) {
        return items.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toList());
    }

    /** Salary item id to item, in list order; a salary item met twice keeps its first item. */
    public static Map<Long, SalaryStdItemEntity> groupBySalaryItemId(List<SalaryStdItemEntity> items) {
        Map<Long, SalaryStdItemEntity> map = new LinkedHashMap<>();
        if (items != null) {
            items.forEach(item -> map.putIfAbsent(item.getSalaryItemId(), item));
        }
        return map;
    }
}
