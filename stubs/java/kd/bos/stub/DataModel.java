/*
 * Host stand-in: the data model of a form over one object. A field is looked up on the object's
 * type and then on its entries; entry fields are read and written on the row of the entry that
 * holds them. Context variables live as long as the model.
 */
package kd.bos.stub;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

public class DataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final Map<String, Object> contextVariables = new HashMap<>();

    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        if (dataEntity.getDataEntityType().getProperties().get(name) != null) {
            return dataEntity.getDataEntityType().getProperties().get(name);
        }
        for (EntityType type : getDataEntityType().getAllEntities().values()) {
            IDataEntityProperty prop = type.getProperties().get(name);
            if (prop != null) {
                return prop;
            }
        }
        return null;
    }

    /** The name of the entry that holds the field, or null for a field of the object itself. */
    private String entryOf(String name) {
        IDataEntityProperty prop = getProperty(name);
        if (prop == null) {
            throw new IllegalArgumentException("entity " + getDataEntityType().getName() + " has no field " + name);
        }
        return prop.getParent() == dataEntity.getDataEntityType() ? null : prop.getParent().getName();
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        String entry = entryOf(name);
        (entry == null ? dataEntity : getEntryRowEntity(entry, rowIndex)).set(name, value);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        String entry = entryOf(name);
        DynamicObject row = entry == null ? dataEntity : getEntryRowEntity(entry, rowIndex);
        return row == null ? null : row.get(name);
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, 0);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public DynamicObject loadReferenceData(DynamicObjectType type, Object pk) {
        List<DynamicObject> objs = pk == null ? Collections.emptyList() : Store.load(type, Collections.singletonList(pk));
        return objs.isEmpty() ? null : objs.get(0);
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }
}
