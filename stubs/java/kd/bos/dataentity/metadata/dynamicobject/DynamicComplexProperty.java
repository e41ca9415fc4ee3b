/* Host stand-in: a property holding one referenced DynamicObject. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
    private IDataEntityType complexType;

    @Override
    public IDataEntityType getComplexType() {
        return complexType;
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = complexType;
    }
}
