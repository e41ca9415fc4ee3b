/* Host stand-in: a property holding a plain value. */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    @Override
    public String sqlType() {
        return "VARCHAR(2000)";
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
