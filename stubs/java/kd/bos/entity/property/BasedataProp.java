/* Host stand-in: a base data reference; its column holds the referenced id. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class BasedataProp extends DynamicComplexProperty implements IFieldHandle {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }

    @Override
    public String sqlType() {
        return "BIGINT";
    }
}
