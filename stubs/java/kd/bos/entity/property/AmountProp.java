/* Host stand-in: an amount field. */
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
}
