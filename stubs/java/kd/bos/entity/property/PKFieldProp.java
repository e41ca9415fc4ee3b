/* Host stand-in: the primary key field (id). */
package kd.bos.entity.property;

public class PKFieldProp extends LongProp {
}
