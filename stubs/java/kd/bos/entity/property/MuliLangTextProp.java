/* Host stand-in: a multilingual text field, stored as one text. */
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
}
