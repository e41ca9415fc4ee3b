package kd.swc.hcdm.common.entity.adjfile;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One imported row that passed the import's checks: the rows of the sheet it was read from (first
 * and last index), the operation asked for, the data objects built from it by entity and the
 * values it stored while being read (for instance "status").
 */
public class ImportRowEntity {

    private final int rowIndex;

    private final int endRowIndex;

    private final String operation;

    private final Map<String, DynamicObject> entityDyobjMap;

    private final Map<String, Object> storeMap;

    public ImportRowEntity(int rowIndex, int endRowIndex, String operation, Map<String, DynamicObject> entityDyobjMap,
                           Map<String, Object> storeMap) {
        this.rowIndex = rowIndex;
        this.endRowIndex = endRowIndex;
        this.operation = operation;
        this.entityDyobjMap = entityDyobjMap;
        this.storeMap = storeMap;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getEndRowIndex() {
        return endRowIndex;
    }

    public String getOperation() {
        return operation;
    }

    public DynamicObject getEntityDyobj(String entityName) {
        return entityDyobjMap.get(entityName);
    }

    public Object getStoreMapValue(String key) {
        return storeMap.get(key);
    }
}
