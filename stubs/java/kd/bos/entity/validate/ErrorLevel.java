/* Host stand-in: the levels of a validation message. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Info, Error
}
