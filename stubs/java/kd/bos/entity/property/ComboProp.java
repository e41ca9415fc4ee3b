/* Host stand-in: a combo (drop-down) field holding its item value. */
package kd.bos.entity.property;

public class ComboProp extends FieldProp {
    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }
}
