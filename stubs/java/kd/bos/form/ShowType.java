/* Host stand-in: how a form opens. */
package kd.bos.form;

public enum ShowType {
    Modal
}
