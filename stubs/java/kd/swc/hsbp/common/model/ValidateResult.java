/* Stand-in for the payroll base's validation result: success flag, data and message. */
package kd.swc.hsbp.common.model;

public class ValidateResult {
    private final boolean success;
    private final Object data;
    private final String message;

    public ValidateResult(boolean success, Object data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
