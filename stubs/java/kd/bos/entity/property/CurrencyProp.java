/* Host stand-in: a currency base data reference. */
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
}
