/* Stand-in for the payroll base's validation result: whether it passed, its data and its message. */
package kd.swc.hsbp.common.model;

import java.io.Serializable;

public class ValidateResult<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final boolean success;
    private final T data;
    private final String message;

    public ValidateResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
