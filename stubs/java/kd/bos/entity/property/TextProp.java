/* Host stand-in: a text field. */
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }
}
