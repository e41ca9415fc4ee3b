/* Host stand-in: loads stored objects from the stand-in's store. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {

    /** The stored objects of these ids read as the given type (its properties only), in the order of the ids. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Store.load(type, Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }

    /** The stored objects of these ids by id, in the order of the ids; the stand-in has no cache and reads its store. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : Store.load(entityName, Arrays.asList(pks))) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }
}
