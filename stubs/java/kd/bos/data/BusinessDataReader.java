/* Host stand-in: reads stored objects of a type by id; the stand-in has no cache and reads its store. */
package kd.bos.data;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;

public final class BusinessDataReader {
    private BusinessDataReader() {
    }

    /** The stored objects of these ids by id, in the order of the ids; unknown ids are left out. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pkValues, DynamicObjectType type) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : Store.load(type, Arrays.asList(pkValues))) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }
}
