/* Stand-in for the payroll base's result: data with an optional message. */
package kd.swc.hsbp.common.model;

public class BaseResult<T> {
    private T data;
    private Message message;

    public BaseResult(T data, Message message) {
        this.data = data;
        this.message = message;
    }

    public static <T> BaseResult<T> success(T data) {
        return new BaseResult<>(data, null);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /** The message text, or null without a message. */
    public String getMsg() {
        return message == null ? null : message.getMsg();
    }
}
