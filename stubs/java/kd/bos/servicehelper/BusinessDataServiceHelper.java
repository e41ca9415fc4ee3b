/* Host stand-in: loads stored objects from the stand-in's store. */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {

    /** The stored objects of these ids read as the given type (its properties only), in the order of the ids. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Store.load(type, Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }
}
