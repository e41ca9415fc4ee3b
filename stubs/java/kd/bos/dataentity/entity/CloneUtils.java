/*
 * Host stand-in: copies a data object with its entry rows (deep); references to base data are
 * shared. onlyDbProperty leaves out the properties that are not stored; clearPrimaryKeyValue
 * leaves the primary keys of the copy and its rows unset, so that saving it makes new rows.
 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class CloneUtils {
    private final boolean onlyDbProperty;
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.onlyDbProperty = onlyDbProperty;
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(DynamicObject source) {
        DynamicObjectType type = source.getDataEntityType();
        DynamicObject copy = new DynamicObject(type);
        for (IDataEntityProperty prop : type.getProperties()) {
            if (onlyDbProperty && ((DynamicProperty) prop).isDbIgnore()
                    || clearPrimaryKeyValue && prop == type.getPrimaryKey()) {
                continue;
            }
            if (prop instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(prop);
                for (DynamicObject row : source.getDynamicObjectCollection(prop)) {
                    rows.add((DynamicObject) clone(row));
                }
            } else {
                copy.set(prop, source.get(prop));
            }
        }
        return copy;
    }
}
