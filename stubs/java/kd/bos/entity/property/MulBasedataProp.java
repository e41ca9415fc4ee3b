/* Host stand-in: a multiple base data field; rows carry fbasedataid, the column keeps the ids comma-separated. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The base data reference of a row (its fbasedataid property). */
    public BasedataProp getRefBaseProp() {
        return (BasedataProp) getDynamicCollectionItemPropertyType().getProperty("fbasedataid");
    }

    @Override
    public String sqlType() {
        return "VARCHAR(4000)";
    }
}
