/* Host stand-in: a property holding a collection of rows of its item type. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    private DynamicObjectType itemType;

    @Override
    public IDataEntityType getItemType() {
        return itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObjectCollection.class;
    }
}
