/* Host stand-in: a plain field; required from the metadata's "mustinput" list, copied, exported and imported unless set otherwise. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {
    private Object defValue;

    /** The default value a new row of the form gets for this field. */
    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }
}
