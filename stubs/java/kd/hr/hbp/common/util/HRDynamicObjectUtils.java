/*
 * Stand-in for the HR base's data object utilities: copies the values of one object into another
 * by property name. Every property of the target that the source also has is copied, except the
 * names left out; base data is copied as the reference (or its id where the target holds a plain
 * value), and entries and multiple base data are copied row by row into new rows.
 */
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProps) {
        Set<String> ignore = ignoreProps == null ? Collections.emptySet() : ignoreProps;
        for (IDataEntityProperty prop : target.getDataEntityType().getProperties()) {
            if (!ignore.contains(prop.getName())) {
                copyValue(source, target, prop);
            }
        }
    }

    private static void copyValue(DynamicObject source, DynamicObject target, IDataEntityProperty prop) {
        IDataEntityProperty from = source.getDataEntityType().getProperty(prop.getName());
        if (from == null) {
            return;
        }
        Object value = source.get(from);
        if (prop instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = target.getDynamicObjectCollection(prop.getName());
            rows.clear();
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject copy = rows.addNew();
                    for (IDataEntityProperty rowProp : copy.getDataEntityType().getProperties()) {
                        if (rowProp != copy.getDataEntityType().getPrimaryKey()) {
                            copyValue(row, copy, rowProp);
                        }
                    }
                }
            }
        } else if (value instanceof DynamicObject && !(prop instanceof DynamicComplexProperty)) {
            target.set(prop, ((DynamicObject) value).getPkValue());
        } else if (!(from instanceof DynamicCollectionProperty)) {
            target.set(prop, value);
        }
    }
}
