/* Host stand-in: a base data reference; its column holds the referenced id, its type is the base data's metadata. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.stub.Meta;

public class BasedataProp extends DynamicComplexProperty implements IFieldHandle {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The type set on the property, else the base data entity's type read from its metadata file. */
    @Override
    public IDataEntityType getComplexType() {
        IDataEntityType type = super.getComplexType();
        return type == null && baseEntityId != null ? Meta.get(baseEntityId) : type;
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
