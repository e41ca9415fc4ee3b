/* Host stand-in: the channel from a form view to its client page: calls of a control's client methods. */
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);
}
